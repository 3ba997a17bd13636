/*
 * A Serializable type with no fields; serialVersionUID fixes its serialized version at 1.
 */
package com.kakao.authorization.accesstoken;

import java.io.Serializable;

/**
 * The access token a successful second authorization step hands back.
 */
public class AccessToken implements Serializable {
    private static final long serialVersionUID = 1L;
}
