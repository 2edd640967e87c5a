/*
 * Keeps the last max pushed vectors in a ring over the list and averages them. push writes to the
 * slot at pointer, wrapping to 0 and setting filled after max pushes; getAverage averages all max
 * slots once filled, otherwise only the first pointer slots.
 */
package com.jalvibex.library.CyJMath;

import java.util.ArrayList;

public class JVect3Averager extends ArrayList<JVect3>
{
   private static final long serialVersionUID = 1L;
   
   int pointer = 0;
   boolean filled = false;
   int max;
   
   public JVect3Averager(int maxSize)
   {
      max = maxSize;
   }
  
   /**
    * List entries stay in place; later pushes overwrite them, and filled=false keeps them out of
    * averages in the meantime.
    */
   public void resetAll(int newMax)
   {
      this.max = newMax;
      this.pointer = 0;
      this.filled = false;
   }
  
   public JVect3 getAverage()
   {
      JVect3 ret = new JVect3();
      if (filled)
      {
         for (int i=0; i<max; i++)
            ret.add(get(i));
         ret.div(max);
         return ret;
      }
      for (int i=0; i<pointer; i++)
         ret.add(get(i));
      // With nothing pushed yet, this returns the zero vector instead of dividing by zero.
      if (pointer>0)
         ret.div(pointer);
      return ret;
   }
  
   public float[] getAverageArray()
   {
      float[] ret = new float[3];
      JVect3 avg = getAverage();
      ret[0] = (float) avg.X();
      ret[1] = (float) avg.Y();
      ret[2] = (float) avg.Z();
  
      return ret;
   }
  
   public void push(JVect3 object)
   {
      // Once the slot holds a vector, the new one replaces it.
      if (pointer < size())
         set(pointer++, object);
      else
         super.add(pointer++, object);
      if (pointer == max)
      {
         pointer = 0;
         filled = true;
      }
   }
}
