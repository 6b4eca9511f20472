/*
 * Unit tests of two ApiHelper helpers: digit conversion that leaves other characters alone, and
 * JSON string reads that turn absent keys and JSON null into an empty string.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class ApiHelperTest {

    @Test
    public void arabicIndicDigitsBecomeAsciiAndOtherTextStays() {
        assertEquals("TR-0123456789", ApiHelper.toEnglishDigits("TR-٠١٢٣٤٥٦٧٨٩"));
    }

    @Test
    public void missingKeyAndJsonNullReadAsEmpty() throws Exception {
        JSONObject reply = new JSONObject("{\"msg\":null,\"success\":\"1\"}");
        assertEquals("", ApiHelper.getStringOrEmpty(reply, "msg"));
        assertEquals("", ApiHelper.getStringOrEmpty(reply, "msg_ar"));
        assertEquals("1", ApiHelper.getStringOrEmpty(reply, "success"));
    }
}
