package com.ixsalor.ioobd.listener;

/**
 * Stand-in for the vendor's upload SDK callback type; the SDK calls none of its members.
 */
public interface IObackListener {
}
