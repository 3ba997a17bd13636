/*
 * Declares an empty package-private interface with no members.
 */
package com.kakao.loginbutton;

interface AuthCallbacks {}
