/*
 * Declares no members, so it holds no attribute resource ids.
 */
package com.renlavel.lottedutyfreeChinaBusan;

public final class AttrResources {
}
