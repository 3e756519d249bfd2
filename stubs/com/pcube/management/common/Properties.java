/*
 * Stand-in for the device-management API's properties.
 */
package com.pcube.management.common;

public class Properties extends java.util.Properties {
}
