// Stand-in for the renamed Picasso MemoryPolicy enum (com.squareup.picasso1).
package com.squareup.picasso1;

public enum MemoryPolicy {
    NO_CACHE, NO_STORE
}
