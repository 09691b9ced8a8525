package Snmp;

/**
  This class represents the SnmpTimeticks type.
  SnmpTimeticks values are stored internally in 100ths of a second.
*/
public class SnmpTimeticks extends SnmpUnsignedInt
{
   /** Create an SnmpTimeticks from the value.
      * The value is in 100ths of a second.
    * @param value  The hundredths of a second.
    */
   public SnmpTimeticks(long value)
   {
      super(value);
      Type = SnmpAPI.TIMETICKS;
   }


   /**
   * Get the SnmpTimeticks value as a readable duration string.
   */
   public String toString()
   {
      StringBuffer ts = new StringBuffer();
      long value = this.value;
      // Convert value in 100ths seconds to formatted 
      // duration string.
      value = value/100;
      // Hundredths are truncated first. Example: 9000123 becomes 90001 s, which is 1 day, 1 hour,
      // 0 minutes and 1 second.
      int days = (int)(value/(24*3600));
      value = value%(24*3600);
      int hours = (int) (value/3600);
      value = value%3600;
      int min = (int) (value/60);
      value = value%60;
      int sec = (int) (value);
     
      // Days are left out when zero, and "day" is singular only for 1. The other units are always
      // plural.
      if (days == 1) ts.append("1 day, ");
      else if (days != 0) ts.append(days + " days, ");
      ts.append(hours + " hours, ");
      ts.append(min + " minutes, ");
      ts.append(sec + " seconds. ");
      
      return ts.toString();

         
   }
   
   public String toShortString() {
      StringBuffer ts = new StringBuffer();
      long value = this.value;
      // Convert value in 100ths seconds to formatted 
      // duration string.
      value = value/100;
      int days = (int)(value/(24*3600));
      value = value%(24*3600);
      int hours = (int) (value/3600);
      value = value%3600;
      int min = (int) (value/60);
      value = value%60;
      int sec = (int) (value);

		// Same split as toString(). 9000123 gives "1d 01:00:01".
		if (days == 1)
			ts.append("1d ");
		else if (days != 0)
			ts.append(days + "d ");
		ts.append(fmt(hours) + ":");
		ts.append(fmt(min) + ":");
		ts.append(fmt(sec));
      
      return ts.toString();
   }	
   
   
   /**
   * Get a readable String representation of the SnmpTimeticks value including the tag inforamtion.
   */
   public String toTagString() {
      return "TimeTicks: "+toString();
   }
   
   int encode(byte[] data, int index)
         throws ArrayIndexOutOfBoundsException
   {
      // The cast keeps the low 32 bits, so values above 2^31-1 reach encodeUInt as negative ints.
      return ASNTypes.encodeUInt(data, index, (int)value, SnmpAPI.TIMETICKS);
   }
   
   String fmt(int val) {
      String str = String.valueOf(val);
         // Pads single digits to two, so 5 becomes "05".
         if (str.length() < 2) return "0"+str;
      else return str;
   }
  
}
