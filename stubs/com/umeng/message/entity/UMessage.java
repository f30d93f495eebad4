// Stand-in for Umeng push's UMessage: only the custom payload is used.
package com.umeng.message.entity;

public class UMessage {

    public String custom;
}
