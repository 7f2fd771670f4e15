// Stand-in for the Facebook SDK's result callback (com.facebook); the app only holds it as a type.
package com.facebook;

public interface FacebookCallback<RESULT> {
}
