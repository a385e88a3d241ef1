package com.bravovia.storygames.resources;

public final class R {
   private R() {}

   public static final class xml {
        public static final int security_config=0x7f0f0000;

        private xml() {}
   }

}
