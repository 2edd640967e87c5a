/*
 * Holds a three-component double vector with both in-place and returning arithmetic, dot, cross,
 * outer and triple products, several norms and normalization; the outer product returns a JMat3.
 */
package com.jalvibex.library.CyJMath;

public class JVect3 {
   
    private double mX = 0.0;
    private double mY = 0.0;
    private double mZ = 0.0;

    public JVect3() {
    }
    

    public JVect3(double xIn, double yIn, double zIn) {
        mX = xIn;
        mY = yIn;
        mZ = zIn;
    }

    public JVect3(JVect3 copy) {
        this.mX = copy.X();
        this.mY = copy.Y();
        this.mZ = copy.Z();
    }

    /**
     * Reads the first three array entries and widens them to double; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public JVect3(float[] copy) {
        this.mX = copy[0];
        this.mY = copy[1];
        this.mZ = copy[2];
    }

    // Getters and Setters
    public double X() {
        return mX;
    }

    public void X(double X) {
        this.mX = X;
    }

    public double Y() {
        return mY;
    }

    public void Y(double Y) {
        this.mY = Y;
    }

    public double Z() {
        return mZ;
    }

    public void Z(double Z) {

        this.mZ = Z;
    }

    public void mult (double a) { // Scalar
        mX *= a;
        mY *= a;
        mZ *= a;
    }

    public JVect3 mult (double a, JVect3 b) { // Scalar * Vector
        return new JVect3(b.X() * a, b.Y() * a, b.Z() * a);
    }

    public JVect3 mult (JVect3 a, double b) { // Vector * Scalar
        return new JVect3(a.X() * b, a.Y() * b, a.Z() * b);
    }

    /**
     * Dividing by 0 gives infinite or NaN components, not an exception.
     */
    public void div (double a) { // Scalar
        mX /= a;
        mY /= a;
        mZ /= a;
    }

    public JVect3 div (JVect3 a, double b) { // Vector / Scalar
        return new JVect3(a.X() / b, a.Y() / b, a.Z() / b);
    }

    public void add (JVect3 a) { // Vector + Vector
        mX += a.X();
        mY += a.Y();
        mZ += a.Z();
    }

    public static JVect3 add (JVect3 a, JVect3 b){ // Vector + Vector
        return new JVect3(a.X() + b.X(), a.Y() + b.Y(), a.Z() + b.Z());
    }

    public void subtract (JVect3 a) { // Vector - Vector
        mX -= a.X();
        mY -= a.Y();
        mZ -= a.Z();
    }

    public static JVect3 subtract (JVect3 a, JVect3 b) { // Vector - Vector
        return new JVect3(a.X() - b.X(), a.Y() - b.Y(), a.Z() - b.Z());
    }

    public static double inner (JVect3 a, JVect3 b) {
        return (a.X()*b.X() + a.Y()*b.Y() + a.Z()*b.Z());
    }

    /**
     * Entry (i,j) is a_i times b_j; for a=(1,2,0) and b=(0,1,0), this puts 1 at (0,1) and 2 at
     * (1,1).
     */
    public static JMat3 outer (JVect3 a, JVect3 b) { // Outer Product
        return new JMat3(
                a.X()*b.X(), a.X()*b.Y(), a.X()*b.Z(),
                a.Y()*b.X(), a.Y()*b.Y(), a.Y()*b.Z(),
                a.Z()*b.X(), a.Z()*b.Y(), a.Z()*b.Z());
    }

    /**
     * Right-handed cross product; (1,0,0) x (0,1,0) gives (0,0,1).
     */
    public static JVect3 cross (JVect3 a, JVect3 b) {
        return new JVect3(
                a.Y()*b.Z() - a.Z()*b.Y(),
                a.Z()*b.X() - a.X()*b.Z(),
                a.X()*b.Y() - a.Y()*b.X());
    }

    /**
     * For (3,-4,1), MaxNorm is 4, CityNorm is 8, and Norm below is the square root of 26.
     */
    public double MaxNorm(){
        return Math.max(Math.abs(this.mX), Math.max(Math.abs(this.mY), Math.abs(this.mZ)));
    }

    public double CityNorm(){
        return Math.abs(this.mX) + Math.abs(this.mY) + Math.abs(this.mZ);
    }

    /**
     * Computes this . (b x c), the determinant of the matrix with these three rows, which is zero
     * when they are coplanar.
     */
    public double Triple(JVect3 b, JVect3 c) {
        JVect3 val = cross(b,c);
        double ret = inner(this,val);
        return ret;
    }

    /**
     * Same product with a in place of this; this vector's components are not read.
     */
    public double Triple(JVect3 a, JVect3 b, JVect3 c) {
        JVect3 val = cross(b,c);
        double ret = inner(a,val);
        return ret;
    }

    public double Norm(){
        return (Math.sqrt((this.mX*this.mX + this.mY*this.mY + this.mZ*this.mZ)));
    }

    public double Normalize() throws Exception {
        //Normalize the Vector, return its Magnitude
        double norm = Norm();

        // Norm is never negative, so this throws only for a zero or subnormally small vector,
        // leaving its components unchanged.
        if ( Math.abs(norm) <= Double.MIN_VALUE )
            throw new Exception("JVect3 Norm = " + norm);

        this.mX = this.mX/norm;
        this.mY = this.mY/norm;
        this.mZ = this.mZ/norm;

        return norm;
    }

    /**
     * Normalizes without a checked exception: for a zero vector it prints the stack trace, returns
     * 0.0 and leaves the vector as it was.
     */
    public double MakeUnit() {
        double ret = 0.0;
        try {
            ret = Normalize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
   

}
