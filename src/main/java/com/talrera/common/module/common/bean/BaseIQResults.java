package com.talrera.common.module.common.bean;

/**
 * Base of the beans read from the child element of an IQ result.
 */
public abstract class BaseIQResults {
}
