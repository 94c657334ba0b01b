/*
 * IOException subclass that carries only a detail message and adds no other state.
 */
package com.mivaro.babeshow.network;

import java.io.IOException;

public class Base64DataException extends IOException {
   public Base64DataException(String detailMessage) {
      super(detailMessage);
   }
}
