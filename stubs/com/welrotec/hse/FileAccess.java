/*
 * Stand-in for the card's driver library, which needs the device; see README.md.
 */
package com.welrotec.hse;

/**
 * Empty: MicroSD only makes it and hands it to initLibrary.
 */
public class FileAccess {
}
