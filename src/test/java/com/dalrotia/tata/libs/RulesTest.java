package com.dalrotia.tata.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dalrotia.tata.libs.entity.ResponseError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the requests rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void onlyAnObjectOfCodeAndMessageIsAnError() {
        ResponseError error = ResponseError.parseJson("{\"Code\":600,\"Message\":\"余额不足\"}");
        assertNotNull(error);
        assertEquals(600, (int) error.Code);
        assertEquals("余额不足", error.Message);
        assertNull(ResponseError.parseJson("{\"Code\":1,\"Message\":\"x\",\"Data\":1}"));
        assertNull(ResponseError.parseJson("[{\"Code\":1,\"Message\":\"x\"}]"));
        assertNull(ResponseError.parseJson("{\"Code\":null,\"Message\":null}"));
        assertNull(ResponseError.parseJson(""));
    }
}
