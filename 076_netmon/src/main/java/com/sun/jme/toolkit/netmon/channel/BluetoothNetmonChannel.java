/*
 * Base for Bluetooth protocol channels that adds a ServiceRecord to the buffered channel state.
 * The record follows the base fields in the serialized form, is exposed as static data and is
 * appended to toString. Subclasses must set it in clone themselves, since copy does not.
 */
package com.sun.jme.toolkit.netmon.channel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public abstract class BluetoothNetmonChannel extends AbstractNetmonChannel {
   static final long serialVersionUID = -4804179308071544084L;
   /**
    * Starts as a new record, so no-arg instances used by clone and readExternal already have one
    * to fill.
    */
   protected ServiceRecord service_record = new ServiceRecord();


   public BluetoothNetmonChannel() {
   }

   public BluetoothNetmonChannel(String url, long gid) {
      super(url, gid);
   }

   public BluetoothNetmonChannel(String url, long gid, int bufferSize) {
      super(url, gid, bufferSize);
   }

   public void setServiceRecord(ServiceRecord sr) {
      service_record = sr;
   }

   /**
    * False when the record is null or reports itself empty.
    */
   public boolean hasServiceRecord() {
      return service_record!=null && !service_record.isEmpty();
   }

   /**
    * Serializes the record through an ObjectOutputStream, so the bytes begin with that stream's
    * header; an IOException yields an empty array.
    */
   public byte[] getStaticData() {
      byte[] ret;
      try {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         ObjectOutputStream oos = new ObjectOutputStream(baos);
         service_record.writeExternal(oos);
         oos.close();
         ret = baos.toByteArray();
      } catch (IOException io) {
         ret = new byte[0];
      }
      return ret;
   }

   /**
    * Reads into the existing record object after the base fields, in the same order writeExternal
    * uses.
    */
   public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
      super.readExternal(input);
      service_record.readExternal(input);
   }

   public void writeExternal(ObjectOutput output) throws IOException {
      super.writeExternal(output);
      service_record.writeExternal(output);
      output.flush();
   }

   public String toString() {
      StringBuffer s = new StringBuffer(super.toString());
      s.append(service_record.toString());
      return s.toString();
   }
}
