package com.sun.jme.toolkit.ui.wma;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jme.toolkit.wmatool.api.MMS;
import com.sun.jme.toolkit.wmatool.api.MessagePart;
import com.sun.jme.toolkit.wmatool.api.SMS;
import com.sun.jme.toolkit.wmatool.impl.MMSImpl;
import com.sun.jme.toolkit.wmatool.impl.WMAToolImpl;
import com.sun.kvem.midp.io.j2se.wma.client.WMAClientBridge;
import com.sun.kvem.midp.io.j2se.wma.client.WmaTestConnection;

import org.junit.jupiter.api.Test;

class WMAInboxTest {

    @Test
    void listsTheMessagesNoApplicationTakes() throws Exception {
        WmaTestConnection dm = new WmaTestConnection();
        WMAClientBridge emulatorBridge = new WMAClientBridge();
        emulatorBridge.setDeviceManagerConnection(dm);
        WMAInbox inbox = new WMAInbox();
        inbox.setWmaClientBridge(emulatorBridge);
        inbox.start();
        emulatorBridge.start();
        emulatorBridge.getClient().registerSMSPort(5001);
        WMAToolImpl tool = dm.startTool(null);
        String device = emulatorBridge.getPhoneNumber();
        try {
            for (int port : new int[] {0, 5000, 5001}) {
                SMS sms = tool.createSMS();
                sms.setDestinationPhoneNumber(device);
                sms.setDestinationPort(port);
                sms.setTextData("to port " + port);
                tool.sendMessage(sms);
            }
            MMS mms = tool.createMMS();
            mms.addAddress(MMS.AddressType.TO, device);
            mms.setSubject("Photo");
            MessagePart part = tool.createMessagePart();
            part.setContentId("id0");
            part.setMimeType("image/png");
            part.setContentLocation("duke.png");
            part.setContent(new byte[] {1, 2, 3});
            mms.addPart(part);
            tool.sendMessage(mms);
            for (int i = 0; i < 50 && inbox.getMessagesCount() < 3; i++) {
                Thread.sleep(100);
            }
            assertMessages(inbox, tool.getPhoneNumber());
        } finally {
            emulatorBridge.stop();
            inbox.stop();
            dm.wmaServer.stop();
        }
    }

    private static void assertMessages(WMAInbox inbox, String sender) throws Exception {
        assertEquals(3, inbox.getMessagesCount());
        assertTrue(inbox.getMessageSignature(0).matches("sms\n\\d+\n" + sender + "\n0\ngsm7bit"),
                inbox.getMessageSignature(0));
        assertTrue(inbox.getMessageSignature(1).startsWith("sms\n"), inbox.getMessageSignature(1));
        assertTrue(inbox.getMessageSignature(2).startsWith("mms\n"), inbox.getMessageSignature(2));
        MMSImpl mms = new MMSImpl();
        mms.parseData(inbox.getMessagePayload(2));
        assertEquals("Photo", mms.getSubject());
        assertEquals("duke.png", mms.getParts().get(0).getContentLocation());
        assertArrayEquals(new byte[] {1, 2, 3}, mms.getParts().get(0).getContent());
    }
}
