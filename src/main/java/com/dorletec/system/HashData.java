/*
 * One int-to-string entry, as stored in sequence by MyHashMap.
 */
package com.dorletec.system;

class HashData {
    int key;
    String value;

}
