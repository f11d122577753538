/*
 * Listener fixed to Object sender and argument, adding no members.
 */
package com.ucweb.base.collect.event;

public interface EventListener extends Listener<Object, Object> {

}
