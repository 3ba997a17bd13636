/*
 * An empty package-private marker interface that declares no methods.
 */
package com.kakao.error;

interface ErrorMarker {
}
