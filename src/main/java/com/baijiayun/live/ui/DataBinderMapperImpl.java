package com.baijiayun.live.ui;

/**
 * The live.ui module's data-binding mapper: like the base module's, it binds no layout itself.
 */
public class DataBinderMapperImpl extends com.baijiayun.liveuibase.DataBinderMapperImpl {
}
