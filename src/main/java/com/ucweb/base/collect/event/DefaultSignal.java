package com.ucweb.base.collect.event;

/** 
 * A signal usually set to a basic type instance field. If public access is needed,
 * consider exposing as only a <code>Signal</code>. 
 */
public final class DefaultSignal extends Signal {
    
}
