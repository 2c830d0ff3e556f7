/*
 * Serializes one parameter as a two-byte length, a two-byte id and its data, each field low byte
 * first; subclasses set param_id and fill param_data in their constructors.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class JsecParam
{
   protected int                      param_id; 
   protected ByteArrayOutputStream    param_data = new ByteArrayOutputStream();

   JsecParam(){}
   
   public int length()
   {
      // The length counts its own header, so a one-byte switch gives 5.
      return 2 + 2 + param_data.size();
   }
   
   public byte[] toByteArray()
   {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();

      baos.write((byte)length());
      baos.write((byte)(length() >> 8));
      baos.write((byte)param_id);
      baos.write((byte)(param_id >> 8));
      try
      {
         baos.write(param_data.toByteArray());
      } catch (IOException e) { System.out.println(e.getMessage()); System.exit(-1); }
       
      return baos.toByteArray();
   }
}
