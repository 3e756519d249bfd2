package com.cisco.scasbb.client.ui.engage.AnonymGroup;

/**
 * An anonymous group of subscribers.
 */
public class AnonymousGroup {
}
