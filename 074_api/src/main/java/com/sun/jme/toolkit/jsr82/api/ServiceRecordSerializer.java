package com.sun.jme.toolkit.jsr82.api;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import javax.bluetooth.DataElement;

/**
 * A service record in its binary form: one data element sequence of attribute id (unsigned 16-bit)
 * and value pairs, as the service discovery protocol sends an attribute list.
 */
class ServiceRecordSerializer {

    private ServiceRecordSerializer() {
    }

    static byte[] serialize(ServiceRecord record) {
        DataElement list = new DataElement(DataElement.DATSEQ);
        for (Map.Entry<Integer, DataElement> attribute : record.getAttributes().entrySet()) {
            list.addElement(new DataElement(DataElement.U_INT_2, (long) attribute.getKey()));
            list.addElement(attribute.getValue());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataElementSerializer.write(list, out);
        return out.toByteArray();
    }

    /**
     * The record of an attribute list, or null if the bytes are none.
     */
    static ServiceRecord restore(byte[] data) {
        try {
            int[] pos = {0};
            List<DataElement> pairs = ServiceRecord.elements(DataElementSerializer.read(data, pos));
            if (pos[0] != data.length || pairs.size() % 2 != 0) {
                return null;
            }
            ServiceRecord record = new ServiceRecord();
            for (int i = 0; i < pairs.size(); i += 2) {
                if (pairs.get(i).getDataType() != DataElement.U_INT_2) {
                    return null;
                }
                record.getAttributes().put((int) pairs.get(i).getLong(), pairs.get(i + 1));
            }
            return record;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
