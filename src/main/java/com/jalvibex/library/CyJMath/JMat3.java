/*
 * Holds a 3x3 matrix of doubles in nine row-major fields and supplies the linear algebra the
 * library needs: element access, determinant, adjugate-based inverse, products with matrices,
 * vectors and scalars, transposes and single-axis rotation matrices. Instance methods such as
 * add(a), subtract(a), mult(double) and transpose() change this matrix in place, while the forms
 * that take both operands, such as add(a, b) and mult(a, b), return a new matrix and leave their
 * inputs untouched. Inverse chains Determinant and Cofactor, and matrix division chains Inverse
 * and mult, turning a singular divisor into a printed stack trace and a zero result.
 */
package com.jalvibex.library.CyJMath;

public class JMat3
{
      //row, col
      private double m00 = 0.0;
      private double m01 = 0.0;
      private double m02 = 0.0;

      private double m10 = 0.0;
      private double m11 = 0.0;
      private double m12 = 0.0;

      private double m20 = 0.0;
      private double m21 = 0.0;
      private double m22 = 0.0;

      /**
       * Leaves every entry at 0.0, so a new matrix is the zero matrix; call MakeEye for the
       * identity.
       */
      public JMat3(){}

      public JMat3(double ini00, double ini01, double ini02,double ini10, double ini11, double ini12,double ini20, double ini21, double ini22)
      {
         m00 = ini00;
         m01 = ini01;
         m02 = ini02;

         m10 = ini10;
         m11 = ini11;
         m12 = ini12;

         m20 = ini20;
         m21 = ini21;
         m22 = ini22;
      }

      /**
       * Copies the nine entries through the getters, so later changes to either matrix do not
       * affect the other.
       */
      public JMat3(JMat3 copy)
      {
         m00 = copy.M00();
         m01 = copy.M01();
         m02 = copy.M02();

         m10 = copy.M10();
         m11 = copy.M11();
         m12 = copy.M12();

         m20 = copy.M20();
         m21 = copy.M21();
         m22 = copy.M22();
      }

      // Getters and Setters
      public double M00(){return m00;}
      public void   M00(double set){m00 = set;}
      public double M01(){return m01;}
      public void   M01(double set){m01 = set;}
      public double M02(){return m02;}
      public void   M02(double set){m02 = set;}

      public double M10(){return m10;}
      public void   M10(double set){m10 = set;}
      public double M11(){return m11;}
      public void   M11(double set){m11 = set;}
      public double M12(){return m12;}
      public void   M12(double set){m12 = set;}

      public double M20(){return m20;}
      public void   M20(double set){m20 = set;}
      public double M21(){return m21;}
      public void   M21(double set){m21 = set;}
      public double M22(){return m22;}
      public void   M22(double set){m22 = set;}


      public double Trace()
      {
         return m00 + m11 + m22;
      }

      public JMat3 Inverse() throws Exception
      {
         //Method Description:
         //   returns a value that is the inverse of this Matrix

         double det = this.Determinant();
         // Only a determinant within 5e-323 of zero counts as singular, so a nearly singular
         // matrix still inverts, giving very large entries.
         if (Math.abs(det) < 5e-323)
            throw new Exception("CMat3 Inverse Doesn't Exist");

         // Placing Cofactor(i,j) at (i,j) yields the adjugate, because Cofactor already returns
         // the transposed cofactor; for diag(2,3,4), det is 24 and Cofactor(0,0) is 12, giving 0.5
         // after the division below.
         JMat3 inv = new JMat3(
            this.Cofactor(0,0), this.Cofactor(0,1), this.Cofactor(0,2),
            this.Cofactor(1,0), this.Cofactor(1,1), this.Cofactor(1,2),
            this.Cofactor(2,0), this.Cofactor(2,1), this.Cofactor(2,2));

         // Scales the adjugate in place by 1/det; det is known to be nonzero at this point.
         inv.div( det );

         return inv;
      }

      /**
       * Sums the three forward diagonal products and subtracts the three backward ones (rule of
       * Sarrus); the identity gives 1, and any matrix with a zero row gives 0.
       */
      public double Determinant()
      {
         //Method Description:
         //   returns the determinant of this matrix

         double det =        m00*m11*m22 + m01*m12*m20
                     + m02*m10*m21 - m20*m11*m02
                     - m21*m12*m00 - m22*m10*m01;

         return det;
      }

      public double Cofactor(int i, int j) throws Exception
      {
         //Method Description:
         //   throws if i,j are not in {0,1,2}
         //   its an evaluation of the matrix of minors

         double cof= 0.0;

         if (i<0 || i>2 || j<0 || j>2)
            throw new Exception("CMat3 Cofactor index = ["+i+","+j+"]");

         // Each branch returns the signed cofactor of element (j,i), that is, entry (i,j) of the
         // adjugate; for example, (1,0) gives m20*m12 - m10*m22, which is minus the minor of
         // element (0,1).
         if (i==0 && j==0)
            cof =  m11*m22 - m21*m12;
         else
         if (i==1 && j==0)
            cof = m20*m12 - m10*m22;
         else
         if (i==2 && j==0)
            cof = m10*m21 - m20*m11;
         else
         if (i==0 && j==1)
            cof = m02*m21 - m01*m22;
         else
         if (i==1 && j==1)
            cof = m00*m22 - m20*m02;
         else
         if (i==2 && j==1)
            cof = m20*m01 - m00*m21;
         else
         if (i==0 && j==2)
            cof = m01*m12 - m11*m02;
         else
         if (i==1 && j==2)
            cof = m10*m02 - m00*m12;
         else
         if (i==2 && j==2)
            cof = m00*m11 - m01*m10;

         return cof;
      }

//Local Operator method Overloads
      public void subtract(JMat3 a){
         // Subtracts element by element in place; each entry reads only its own counterpart, so
         // a.subtract(a) works and zeroes the matrix.
         m00 -= a.M00();
         m01 -= a.M01();
         m02 -= a.M02();

         m10 -= a.M10();
         m11 -= a.M11();
         m12 -= a.M12();

         m20 -= a.M20();
         m21 -= a.M21();
         m22 -= a.M22();
      }

      /**
       * Adds a into this matrix element by element; a itself changes only when it is this same
       * matrix.
       */
      public void add(JMat3 a){
         m00 += a.M00();
         m01 += a.M01();
         m02 += a.M02();

         m10 += a.M10();
         m11 += a.M11();
         m12 += a.M12();

         m20 += a.M20();
         m21 += a.M21();
         m22 += a.M22();
      }

//Static Operator method Overloads
      public JMat3 subtract(JMat3 a, JMat3 b){
         // Builds a new matrix a - b without touching this matrix, a or b.
         JMat3 ret = new JMat3(
            a.M00()-b.M00(), a.M01()-b.M01(), a.M02()-b.M02(),
            a.M10()-b.M10(), a.M11()-b.M11(), a.M12()-b.M12(),
            a.M20()-b.M20(), a.M21()-b.M21(), a.M22()-b.M22()
            );
         return ret;
      }

      public static JMat3 add(JMat3 a, JMat3 b){
         JMat3 ret = new JMat3(
            a.M00()+b.M00(), a.M01()+b.M01(), a.M02()+b.M02(),
            a.M10()+b.M10(), a.M11()+b.M11(), a.M12()+b.M12(),
            a.M20()+b.M20(), a.M21()+b.M21(), a.M22()+b.M22()
            );
         return ret;
      }

      /**
       * Row-by-column product, where entry (i,k) is the sum over j of a(i,j)*b(j,k); the order
       * matters, since a*b generally differs from b*a.
       */
      public static JMat3 mult(JMat3 a, JMat3 b)
      {
         JMat3 ret = new JMat3(
            a.M00()*b.M00() + a.M01()*b.M10() + a.M02()*b.M20(), //(0,0)
            a.M00()*b.M01() + a.M01()*b.M11() + a.M02()*b.M21(), //(0,1)
            a.M00()*b.M02() + a.M01()*b.M12() + a.M02()*b.M22(), //(0,2)

            a.M10()*b.M00() + a.M11()*b.M10() + a.M12()*b.M20(), //(1,0)
            a.M10()*b.M01() + a.M11()*b.M11() + a.M12()*b.M21(), //(1,1)
            a.M10()*b.M02() + a.M11()*b.M12() + a.M12()*b.M22(), //(1,2)

            a.M20()*b.M00() + a.M21()*b.M10() + a.M22()*b.M20(), //(2,0)
            a.M20()*b.M01() + a.M21()*b.M11() + a.M22()*b.M21(), //(2,1)
            a.M20()*b.M02() + a.M21()*b.M12() + a.M22()*b.M22()  //(2,2)
            );

         return ret;
      }

      /**
       * Treats b as a column vector and returns a*b; with a as the identity, the result equals b.
       */
      public static JVect3 mult(JMat3 a, JVect3 b)
      {
         JVect3 ret = new JVect3(
            a.M00()*b.X() + a.M01()*b.Y() + a.M02()*b.Z(), //0
            a.M10()*b.X() + a.M11()*b.Y() + a.M12()*b.Z(), //1
            a.M20()*b.X() + a.M21()*b.Y() + a.M22()*b.Z() //2
            );
         return ret;
      }

      /**
       * Treats a as a row vector, so the result equals the transpose of b times a.
       */
      public static JVect3 mult(JVect3 a, JMat3 b)
      {
         JVect3 ret = new JVect3(
            a.X()*b.M00() + a.Y()*b.M10() + a.Z()*b.M20(), //0 Row
            a.X()*b.M01() + a.Y()*b.M11() + a.Z()*b.M21(), //1 Row
            a.X()*b.M02() + a.Y()*b.M12() + a.Z()*b.M22()  //2 Row
            );
         return ret;
      }

      public static JMat3 mult (JMat3 a, double b)
      {
         JMat3 ret = new JMat3(
            a.M00()*b, a.M01()*b, a.M02()*b,
            a.M10()*b, a.M11()*b, a.M12()*b,
            a.M20()*b, a.M21()*b, a.M22()*b
            );
         return ret;
      }

      /**
       * Scalar multiplication commutes, so this just swaps the operands.
       */
      public static JMat3 mult (double a, JMat3 b) {
         return mult(b, a);
      }

      public void mult(double b)
      {
         m00 *= b;
         m01 *= b;
         m02 *= b;

         m10 *= b;
         m11 *= b;
         m12 *= b;

         m20 *= b;
         m21 *= b;
         m22 *= b;
      }

      public static JMat3 div (JMat3 a, double b)
      {
         // Dividing by 0 yields infinite or NaN entries rather than an exception, following double
         // arithmetic.
         return mult(a, 1/b);
      }

      public void div (double b)
      {
         // Multiplies in place by 1/b, with the same zero-divisor behavior as the static form.
         mult(1/b);
      }

      public static JMat3 div (JMat3 a, JMat3 b)
      {
         // Starts as the zero matrix, which is what the caller receives when b has no inverse.
         JMat3 ret = new JMat3();
         try
         {
            // Multiplies a by the inverse of b, so the divisor acts from the right.
            ret = mult(a, b.Inverse()); // a * b^-1
         }
         catch(Exception e)
         {
            e.printStackTrace();
         }
         return ret;
      }


//Utility Methods
      public JMat3 transpose (JMat3 a)
      {
         //Method Description:
         //   returns a value that is the transpose of this Matrix
         JMat3 ret = new JMat3(
            m00, m10, m20,
            m01, m11, m21,
            m02, m12, m22
            );
         return ret;
      }

      public void transpose ()
      {
         //Method Description:
         //   transposes this Matrix in place

         double temp = m10;
         // Swaps the three mirrored pairs across the diagonal; the diagonal stays put, so three
         // swaps complete the transpose.
         m10 = m01;
         m01 = temp;

         temp = m20;
         m20 = m02;
         m02 = temp;

         temp = m12;
         m12 = m21;
         m21 = temp;
      }

      public void MakeEye ()
      {
         //Method Description:
         //   overwrites this matrix with the identity matrix

         MakeAll(0.0);

         // MakeAll above has already cleared the off-diagonal entries, so only the diagonal needs
         // setting.
         m00 = 1.0;
         m11 = 1.0;
         m22 = 1.0;
      }

      public void MakeZero ()
      {
         //Method Description:
         //   Local overwrite of matrix

         MakeAll(0.0);
      }

      public void MakeAll (double all)
      {
         //Method Description:
         //   Local overwrite of matrix

         m00 = all;
         m01 = all;
         m02 = all;

         m10 = all;
         m11 = all;
         m12 = all;

         m20 = all;
         m21 = all;
         m22 = all;
      }

//X-Y-Z Add Angle Transformation Matrix
      public static JMat3 Rot3(double angleRad)
      {
         //Method Description:
         //   properties are in Euler Angles, DCM Rotation Z Matrix- param is angle

         JMat3 rot = new JMat3(
            Math.cos(angleRad), Math.sin(angleRad), 0.0,
         -1.0*Math.sin(angleRad), Math.cos(angleRad), 0.0,
            0.0,0.0,1.0
            );
         // The sine sits above the diagonal in the first row, making this the transpose of the
         // usual counterclockwise z rotation; with angle pi/2, mult(Rot3(angle), (1,0,0)) gives
         // about (0,-1,0).
         return rot;
      }

      public static JMat3 Rot2(double angleRad)
      {
         //Method Description:
         //   properties are in Euler Angles, DCM Rotation Y Matrix- param is angle

         JMat3 rot = new JMat3(
            Math.cos(angleRad), 0.0, -1.0*Math.sin(angleRad),
            0.0, 1.0, 0.0,
            Math.sin(angleRad), 0.0, Math.cos(angleRad)
            );
         // Same frame convention about y, with the minus sign in the first row and the plus in the
         // third; pi/2 maps (1,0,0) to about (0,0,1).
         return rot;
      }

      public static JMat3 Rot1(double angleRad)
      {
         //Method Description:
         //   properties are in Euler Angles, DCM Rotation X Matrix- param is angle

         JMat3 rot = new JMat3(
            1.0, 0.0, 0.0,
            0.0, Math.cos(angleRad), Math.sin(angleRad),
            0.0, -1.0*Math.sin(angleRad), Math.cos(angleRad)
            );
         // Same frame convention about x; pi/2 maps (0,1,0) to about (0,0,-1).
         return rot;
      }
}
