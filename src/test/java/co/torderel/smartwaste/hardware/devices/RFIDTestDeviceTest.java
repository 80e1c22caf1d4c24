/*
 * Checks that RFIDTestDevice reads with no reader hardware: with the settings -40, 1000 and 5000
 * it reports three tags through onTagDetect, then matches the tag whose EPC is 789.
 */
package co.torderel.smartwaste.hardware.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.torderel.smartwaste.hardware.RFIDDevice;
import co.torderel.smartwaste.hardware.models.RFIDTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RFIDTestDeviceTest {

    @Test
    public void readWithoutHardwareReportsThreeTagsAndMatchesTheFirst() throws Exception {
        // The listener may be called off the test thread, so a latch holds the assertions until a
        // match arrives or five seconds pass; onFailure is empty, so a failed read shows only as
        // await returning false.
        CountDownLatch matched = new CountDownLatch(1);
        RFIDTag[] match = new RFIDTag[1];
        int[] detected = new int[1];
        new RFIDTestDevice().readSingleClosestTag(new RFIDDevice.SingleRFIDReadListener() {
            @Override
            public void onSuccessfulMatch(RFIDTag tagModel) {
                match[0] = tagModel;
                matched.countDown();
            }

            @Override
            public void onTagDetect(List<RFIDTag> tagModels) {
                detected[0] = tagModels.size();
            }

            @Override
            public void onFailure(RFIDDevice.ReaderFailure failure) {
            }
        }, -40, 1000, 5000);

        assertTrue(matched.await(5, TimeUnit.SECONDS));
        // detected holds the size from the last onTagDetect call the listener saw.
        assertEquals(3, detected[0]);
        assertEquals("789", match[0].EPC);
    }
}
