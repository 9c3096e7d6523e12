/*
 * Declares EventActivity as an empty class with no fields or methods, extending nothing.
 */
package com.brilatia.activity;

public class EventActivity {
}
