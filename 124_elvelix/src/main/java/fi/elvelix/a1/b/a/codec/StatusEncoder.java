/*
 * Builds a text status report as lines of the form KEY:value from a positional Object array. The
 * report covers IMEI, time, event, digital I/O, ADC and power readings, GPS, iButton, config id
 * and trip values. It ends with a blank line and is returned as bytes.
 */
package fi.elvelix.a1.b.a.codec;

import fi.elvelix.accelerometer.SampleData;
import fi.elvelix.accelerometer.SamplePacket;
import fi.elvelix.a1.system.event.IEvent;
import fi.elvelix.gpio.FrameData;
import fi.bluepoint.utils.HexUtils;
import fi.elvelix.a1.system.utils.Iso8601FormatUtil;
import fi.elvelix.protocol.message.AddressHolder;

public final class StatusEncoder extends AbstractEncoder {

	/**
	 * Encode status.
	 * @param in status
	 * @param format ignored
	 * @return SMS data.
	 */
	public final byte[] encode(Object[] in, int format) {
			// Expected indexes in in: 0 IMEI, 1 SampleData or null, 2 FrameData[6], 3 I/O map
			// bytes, 4 AddressHolder, 5 GPS status Integer, 6 time in seconds, 7 IEvent, 8
			// Integer config id.
			StringBuffer state = new StringBuffer(360);
			
			state.append("IMEI:");
			state.append(in[0]);
			state.append('\n');
		
			state.append("TIME:");
			// in[6] holds seconds and is scaled to milliseconds for the timestamp.
			state.append(Iso8601FormatUtil.getTimeStamp(((Long) in[6]).longValue()*1000));
			state.append('\n');
			
			state.append("EID:");
			state.append(((IEvent) in[7]).getEventType() & 0xFF);
			state.append('\n');
			state.append("EINF:");
			// The info value is cut to its low byte and then printed unsigned, for example 300
			// becomes 44.
			state.append((byte) getInfo((IEvent) in[7]) & 0xFF);
			state.append('\n');
			
			// DIO map
			byte[] ioMap = (byte[]) in[3];
			state.append("IGN:");
			// Bit 7 of the first map byte. Masking with 1 after the sign-extending shift gives 0
			// or 1.
			state.append((ioMap[0] >> 7) & 1);
			state.append('\n');
			
			state.append("DIN:");
			// Bits 0 to 5 are printed LSB first, for example 0x05 gives 1,0,1,0,0,0.
			int digimap = ioMap[0];
			state.append(digimap & 1);
			for (int i = 0; i < 5; i++) {
				state.append(',');
				digimap >>= 1;
				state.append(digimap & 1);
			}
			state.append('\n');
			state.append("OUT:");
			// Two 2-bit fields of ioMap[1], bits 0-1 and bits 2-3. A field value of 1 prints
			// nothing.
			appendPortState(state, ioMap[1]);
			state.append(',');
			appendPortState(state, ioMap[1] >> 2);
			state.append('\n');
			
			// AD0-3
			FrameData[] adcs = (FrameData[]) in[2];
			state.append("AD:");
			// Only the first four channels are scaled by the AD multiplier and truncated to int;
			// channels 4 and 5 are printed as read.
			state.append((int) (adcs[0].getLatestValue() * FrameData.getAdMultiplier()));
						state.append("mV");
			state.append(',');
			state.append((int) (adcs[1].getLatestValue() * FrameData.getAdMultiplier()));
			state.append("mV");
			state.append(',');
			state.append((int) (adcs[2].getLatestValue() * FrameData.getAdMultiplier()));
			state.append("mV");
			state.append(',');
			state.append((int) (adcs[3].getLatestValue() * FrameData.getAdMultiplier()));
			state.append("mV");
			state.append('\n');
			
			state.append("PWR:");
			state.append(adcs[4].getLatestValue());
			state.append("mV");
			state.append(',');
			state.append(adcs[5].getLatestValue());
			state.append("mV");
			state.append('\n');
			
			byte gpsStatus = ((Integer) in[5]).byteValue();
			SampleData sample = (SampleData) in[1];
			state.append("GPS:");
			// This switch maps 3 to est and 2 to gps; the sample status below uses different
			// codes, 1 gps, 2 diff and 3 est.
			switch(gpsStatus) {
				case 3:
					state.append("est");
					break;
				case 2:
					state.append("gps");
					break;
				default:
					state.append("none");
			}
			state.append(',');
			if (sample == null) {
				state.append("none");
				// The eight newlines end the GPS line and leave seven empty lines in place of
				// GTIME through SAT, so the line count matches the non-null case.
				for (int i=0; i<8; i++) {
					state.append('\n');
				}
			} else {
				switch(sample.getStatus()) {
					case 3:
						state.append("est");
						break;
					case 1:
						state.append("gps");
						break;
					case 2:
						state.append("diff");
						break;
					default:
						state.append("none");
				}
				state.append('\n');
				state.append("GTIME:");
				state.append(Iso8601FormatUtil.getTimeStamp(sample.getTimestamp()*1000));
				state.append('\n');
				state.append("LAT:");
				state.append(sample.getLatitude());
				state.append('\n');
				state.append("LON:");
				state.append(sample.getLongitude());
				state.append('\n');
				state.append("SPD:");
				// These values are integer divisions, so 57 / 10 prints 5.
				state.append(sample.getHeading()/10);
				state.append('\n');	
				state.append("MAX:");
				state.append(sample.getPacketNumber()/10);
				state.append('\n');	
				state.append("HEAD:");
				state.append(sample.getAltitude()/100);
				state.append('\n');				
				state.append("SAT:");
				state.append(sample.getSatelliteCount());
				state.append('\n');	
			}
			state.append("IBUTTON:");
			AddressHolder iButton= (AddressHolder)in[4];
			// Zeros are printed when no iButton is present, except for event type 11, whose
			// address is printed anyway.
			if( !iButton.isPresent() && ((IEvent) in[7]).getEventType()!=11 ) {
				state.append("000000000000");
			} else {
				state.append(HexUtils.convert(iButton.getAddress()));
			}
			state.append('\n');
			
			// Show last seen cfg
			if(((Integer)in[8]).intValue() != 0xff ) {
				state.append("DLKP:");
				state.append(in[8]);
				state.append('\n');
			}
			
			// Show last known trip index
			if((sample=(SampleData)in[1]) ==null ) {
				// A null sample is replaced by a new SamplePacket, so the TRIP lines print
				// whatever it reports.
				sample=new SamplePacket();
			}
			state.append("TRIP1:");
			state.append(sample.getNorthSpeed());
			state.append('\n');	

			state.append("TRIP2:");
			state.append(sample.getEastSpeed());
			state.append('\n');	


			state.append('\n');
			// Encoded with the platform default charset.
			return state.toString().getBytes();
	}
	
	private static void appendPortState(StringBuffer sms, int state) {
		// Only the low two bits count, so 6 prints inactive.
		switch (state & 3) {
		case 0:
			sms.append("off");
			break;
		case 2:
			sms.append("inactive");
			break;
		case 3:
			sms.append("active");
			break;
		default:
		}
	}

	
	/**
	 * Type 2 parses a parameter string as an int, so a non-numeric value throws
	 * NumberFormatException. Type 9 returns the first element of an int array. Type 11 returns 1
	 * if an address is present, and otherwise falls through to 0.
	 */
	private int getInfo(IEvent descriptor) {
		switch (descriptor.getEventType()) {
		case 2:
			return Integer.parseInt((String) descriptor.getParameters().getHashed(1954846341));
		case 9:
			return ((int[]) descriptor.getDataObject())[0];
		case 11:
			AddressHolder address = (AddressHolder) descriptor.getDataObject();
			if (address.isPresent())
				return 1;
		default://
		}
		// Fallback, no info available
		return 0;
	}

}
