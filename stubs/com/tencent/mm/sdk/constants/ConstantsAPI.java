// Stand-in for the payment client SDK (billing): the type of a pay answer.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}
