/*
 * Wraps a base CAN data record as an SAE record, passing it straight to the inherited constructor.
 */
package fi.elvelix.a11.system.can.sae;

import fi.elvelix.a11.system.can.ICanDataRecord;
import fi.elvelix.a11.system.can.cif.CanCifDataRecord;

/**
 * SAE protocol data record.
 *
 */
public class CanSaeDataRecord extends CanCifDataRecord {

	public CanSaeDataRecord(ICanDataRecord baseRecord) {
		super(baseRecord);
	}
}
