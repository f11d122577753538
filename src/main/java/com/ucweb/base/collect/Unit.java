/*
 * Final class with no members; its instances hold no state.
 */
package com.ucweb.base.collect;

public final class Unit {

}
