/*
 * Contract for values that can hand back their JSON form as escaped bytes.
 */
package com.mivaro.babeshow.network;

public interface JsonValueInterface {
   byte[] getEscapedJsonValue();
}
