/*
 * A reply type that adds nothing to HttpReturn.
 */
package com.zallelin.nologin.ppg.databeans;

import com.zallelin.nologin.javabeans.HttpReturn;

public class HttpDataReturn extends HttpReturn {
}
