/*
 * Listens for platform events and turns each recognized event ID into log output or a device
 * action for a SyswExampleImlet. onEvent switches on the ID and reads the payload from the event's
 * properties or data. For some IDs it first runs a request on the imlet's device bus. The ignition
 * branches share the imlet's listener slot with PowerDownTask so that a pending power down is
 * scheduled once and can be cancelled. handlePwd keeps the imlet's ready flag in step with the
 * first PWD channel.
 */
package fi.elvelix.sysw.examples;

import fi.elvelix.atcommand.session.ByteUtils;
import fi.elvelix.a1.api.event.Event;
import fi.elvelix.a1.api.event.EventListener;
import fi.elvelix.protocol.message.ConfigRecord;
import fi.elvelix.a1.api.protocol.message.IButtonData;
import fi.elvelix.protocol.message.ItemMessage;
import fi.elvelix.a1.api.protocol.message.PWDWarpper;
import fi.elvelix.protocol.message.TimingConfig;
import fi.common.util.ByteFormatter;

import java.io.IOException;

final class ImletEventHandler implements EventListener {
    /**
     * Owning imlet; every branch reaches its logger, timer, serial inputs, device bus and shared
     * state through SyswExampleImlet's static accessors.
     */
    private final SyswExampleImlet imlet;

    private ImletEventHandler(SyswExampleImlet imlet) {
        this.imlet = imlet;
    }

    /**
     * Logs each received ID at debug level, then handles it in the switch, where every handled
     * case returns at once. Exceptions escaping a case, including a ClassCastException from a
     * payload of the wrong type, are caught below and printed.
     */
    public final void onEvent(Event event) {
        SyswExampleImlet.getLogger(this.imlet).debug(new StringBuffer().append("Received event ID: ").append(event.getId()).toString());
        try {
            Integer val;
            String inputId;
            PWDWarpper pwd;
            switch(event.getId()) {
            case 2:
                // Input changes carry their values as the properties inputId, state and
                // transitions rather than as event data.
                inputId = (String)event.getProperties().get("inputId");
                val = (Integer)event.getProperties().get("state");
                Integer transitions = (Integer)event.getProperties().get("transitions");
                SyswExampleImlet.getLogger(this.imlet).info(new StringBuffer().append("Event: Input ").append(inputId).append(" changed, state ").append(val).append(", transitions ").append(transitions).toString());
                return;
            case 3:
                String outputId = (String)event.getProperties().get("outputId");
                // The state is read from the "state" property, as in case
                // 2.
                val = (Integer)event.getProperties().get("state");
                SyswExampleImlet.getLogger(this.imlet).info(new StringBuffer().append("Event: Output ").append(outputId).append(" changed, state ").append(val).append(".").toString());
                return;
            case 5:
                pwd = (PWDWarpper)event.getData();
                SyswExampleImlet.getLogger(this.imlet).info(new StringBuffer().append("Event: GPS status changed. Current fix: ").append(pwd.getFix()).toString());
                return;
            case 6:
                val = (Integer)event.getData();
                SyswExampleImlet.getLogger(this.imlet).info(new StringBuffer().append("Event: System event, is error: ").append(val).toString());
                return;
            case 7:
                SyswExampleImlet.getLogger(this.imlet).info("Event: IGN on.");
                // Ignition on cancels a power down that ignition off scheduled but that has not
                // yet run, then clears the slot so the next ignition off can schedule again.
                if(SyswExampleImlet.getListener(this.imlet) != null) {
                    SyswExampleImlet.getListener(this.imlet).cancel();
                    SyswExampleImlet.setListener(this.imlet, null);
                    SyswExampleImlet.getLogger(this.imlet).info("Cancelling power down.");
                }
                return;
            case 8:
                SyswExampleImlet.getLogger(this.imlet).info("Event: IGN off.");
                // The null check stops a second ignition off from scheduling another shutdown
                // while one is pending.
                if(SyswExampleImlet.getListener(this.imlet) == null) {
                    SyswExampleImlet.getLogger(this.imlet).info("Powering down in 15s.");
                    // A new PowerDownTask is needed each time because a cancelled
                    // java.util.TimerTask cannot be scheduled again; 15000 ms is the 15 s in the
                    // log line.
                    SyswExampleImlet.setListener(this.imlet, new PowerDownTask(this.imlet, (byte) 0));
                    SyswExampleImlet.getTimer(this.imlet).schedule(SyswExampleImlet.getListener(this.imlet), 15000L);
                }
                return;
            case 11:
                IButtonData button = (IButtonData)event.getData();
                String keyId = ByteUtils.bytesToString(button.getKeyId());
                SyswExampleImlet.getLogger(this.imlet).info(new StringBuffer().append("Event: iButton read, state ").append(button.getState()).append(", key id ").append(keyId).toString());
                return;
            case 14:
                // Allocates exactly what available() reports and reads it, so with nothing
                // available zero bytes are logged; only the count is used, and cases 15, 33 and 41
                // repeat this for other inputs.
                byte[] data2 = new byte[SyswExampleImlet.getUsart2In(this.imlet).available()];
                SyswExampleImlet.getUsart2In(this.imlet).read(data2);
                SyswExampleImlet.getLogger(this.imlet).info(new StringBuffer().append("Read ").append(data2.length).append(" bytes from USART0/COM2").toString());
                return;
            case 15:
                data2 = new byte[SyswExampleImlet.getUsart3In(this.imlet).available()];
                SyswExampleImlet.getUsart3In(this.imlet).read(data2);
                SyswExampleImlet.getLogger(this.imlet).info(new StringBuffer().append("Read ").append(data2.length).append(" bytes from USART1/COM3").toString());
                return;
            case 16:
                Integer state = (Integer)event.getData();
                SyswExampleImlet.getLogger(this.imlet).info(new StringBuffer().append("Event: Power supply status changed, state: ").append(state).toString());
                return;
            case 24:
                try {
                    final ItemMessage msg = new ItemMessage(0);
                    SyswExampleImlet.getDeviceBus(this.imlet).execute(msg);
                    byte[] payload = msg.getPayload();
                    SyswExampleImlet.getLogger(this.imlet).debug(new StringBuffer().append("Event: FMS-CAN\r\n").append(ByteFormatter.format(payload)).toString());
                } catch (Exception e) {
                    SyswExampleImlet.getLogger(this.imlet).warn("Failed to handle CAN event.", e);
                }
                return;
            case 26:
                val = (Integer)event.getData();
                if(val.intValue() == 1) {
                    SyswExampleImlet.getLogger(this.imlet).info("Event: Motion detected.");
                } else {
                    SyswExampleImlet.getLogger(this.imlet).info("Event: Motion stopped.");
                }
                return;
            case 27:
                try {
                    final ConfigRecord config = new ConfigRecord(event);

            		SyswExampleImlet.getDeviceBus(this.imlet).execute(config);

                    // The channel count is zero-based here: a count of 0 logs "Event: PWD1" and a
                    // count of 1 logs "Event: PWD2", matching the PWD 1 and PWD 2 branches of
                    // handlePwd.
                    SyswExampleImlet.getLogger(this.imlet).info(new StringBuffer().append("Event: PWD").append(config.getChannelCount() + 1).toString());

                	handlePwd(config);
                } catch (Exception e) {
                    // Failures in the request or in handlePwd are logged as an error with a [PWD]
                    // prefix and the exception text, without a stack trace.
                    SyswExampleImlet.getLogger(this.imlet).error(new StringBuffer().append("[PWD]").append(e).toString());
                }
                return;
            case 28:
                try {
	                final TimingConfig config = new TimingConfig();

                    SyswExampleImlet.getDeviceBus(this.imlet).execute(config);

                	int buttonState = config.getRetryCount();
                	int ledButtonState = config.getExtendedMode();
                	int extraLedState = config.getPhase();

                    SyswExampleImlet.getLogger(this.imlet).info(new StringBuffer().append("3PAD button state: ").append(buttonState).toString());
                    SyswExampleImlet.getLogger(this.imlet).info(new StringBuffer().append("3PAD button led state: ").append(ledButtonState).toString());
                    SyswExampleImlet.getLogger(this.imlet).info(new StringBuffer().append("3PAD extra led state: ").append(extraLedState).toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            case 29:
                // This ID is passed back to the imlet's own onEvent instead of being handled here.
                imlet.onEvent(event);
                return;
            case 33:
                data2 = new byte[SyswExampleImlet.getUsart4In(this.imlet).available()];
                SyswExampleImlet.getUsart4In(this.imlet).read(data2);
                SyswExampleImlet.getLogger(this.imlet).info(new StringBuffer().append("Read ").append(data2.length).append(" bytes from USART2/COM4").toString());
                return;
	        case 41:
                data2 = new byte[SyswExampleImlet.getUsart5In(this.imlet).available()];
                SyswExampleImlet.getUsart5In(this.imlet).read(data2);
                SyswExampleImlet.getLogger(this.imlet).info(new StringBuffer().append("Read ").append(data2.length).append(" bytes from USART3/COM5").toString());
                return;
            case 101:
                StringBuffer buff = new StringBuffer();
                buff.append("Event: DATA\r\n");
                buff.append(" Source:");
                buff.append((String)event.getProperties().get("source"));
                buff.append(" Sender:");
                buff.append((String)event.getProperties().get("sender"));
                buff.append(" Message:");
                buff.append(new String((byte[])event.getData()));
                SyswExampleImlet.getLogger(this.imlet).info(buff.toString());
                return;
            default:
                // Unrecognized IDs only produce a second debug line with the same text as the one
                // logged on entry.
                SyswExampleImlet.getLogger(this.imlet).debug(new StringBuffer().append("Received event ID: ").append(event.getId()).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	/**
	 * Acts on a ConfigRecord already filled by the device bus, choosing the branch by its channel
	 * count; counts other than 0 and 1 do nothing.
	 */
	private void handlePwd(final ConfigRecord config) {
        switch(config.getChannelCount()) {
            case 0:
                // The first channel is edge-triggered against the ready flag and acts only when
                // isEnabled differs from it. For example, with ready false, an enabled record logs
                // HIGH and sets ready true; further enabled records log nothing until a disabled
                // one logs LOW.
                if(config.isEnabled() && !SyswExampleImlet.isReady(this.imlet)) {
                    SyswExampleImlet.getLogger(this.imlet).info("PWD 1 state HIGH");
                    SyswExampleImlet.setReady(this.imlet, config.isEnabled());
                } else if(!config.isEnabled() && SyswExampleImlet.isReady(this.imlet)) {
                    SyswExampleImlet.getLogger(this.imlet).info("PWD 1 state LOW");
                    SyswExampleImlet.setReady(this.imlet, config.isEnabled());
                }
                break;
            case 1:
                // Logs the divisor and the value in ms for each index from 0 up to getMode() minus
                // one; a mode of 0 or less logs no entries and goes straight to the summary.
                for(int buff = 0; buff < config.getMode(); ++buff) {
			        SyswExampleImlet.getLogger(this.imlet).info(new StringBuffer().append("PWD 2 event:").append(config.getRangeDivisor(buff)).append(" ( ").append(config.getRangeValue(buff)).append("ms )").toString());
                }
                // The summary prints the flag word as pulses and the start, end and update times
                // as measurement time, cumulative high and cumulative low.
                SyswExampleImlet.getLogger(this.imlet).info(new StringBuffer().append("PWD 2 pulses:").append(config.getFlagWord()).append(" measurement time:").append(config.getStartTime()).append(" cumulative high:").append(config.getEndTime()).append(" cumulative low:").append(config.getUpdateTime()).toString());
                break;
        }
	}

    /**
     * Package-visible constructor; the byte argument is ignored and it only delegates to the
     * private one.
     */
    ImletEventHandler(SyswExampleImlet imlet, byte unused) {
        this(imlet);
    }
}
