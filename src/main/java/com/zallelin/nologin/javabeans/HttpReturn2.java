/*
 * Adds nothing to HttpReturn; SOSHttpReturn extends it.
 */
package com.zallelin.nologin.javabeans;

public class HttpReturn2 extends HttpReturn {
}
