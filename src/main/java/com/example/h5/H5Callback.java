/*
 * A one-method callback that carries a single string; MainActivity forwards it to checkorder.
 */
package com.example.h5;

public interface H5Callback {
    void checkorder_(String str);
}
