/*
 * Interface with one no-argument, no-result method, SpendTime, for implementers.
 */
package com.dorletec.system;

 public interface Idleable
    {
        public void SpendTime();
    }
