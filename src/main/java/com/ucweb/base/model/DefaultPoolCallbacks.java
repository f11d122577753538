package com.ucweb.base.model;

/* default */ final class DefaultPoolCallbacks extends PoolCallbacks<Object> {

}
