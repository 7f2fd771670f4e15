// Stand-in for the Facebook SDK's app call (com.facebook.internal); the app only passes it as a type.
package com.facebook.internal;

public class AppCall {
}
