// Stand-in for the QQ open SDK's error object.
package com.tencent.tauth;

public class UiError {
}
