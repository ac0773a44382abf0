/*
 * Holds a single public, mutable string value and has no behavior of its own.
 */
package com.dralevo.live.ui.lecturer_interact.model;

public class InteractData {

    public String value;
}
