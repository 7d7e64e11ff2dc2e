/*
 * Tests primality by trial division, picks a random prime with a given number of digits, and
 * builds a string from five numbers.
 */
package com.caldalix.cs.fix.fixgateway.utl;

public class Primes
{
    public static boolean prime (int num)
    /*
     * Preconditions : none
     * Postconditions: returns true if num is a prime number
     */
    {
        // Checking divisors up to the square root is enough, because any factor above it pairs
        // with one below.
        for (int i=2; i<=Math.sqrt(num); i++)
        {
            if (num%i == 0)
            {
                // found a divisor
                return false;
            }
        }
        return true;
    }

    public static int randomPrime (int digits)
    {
        // Redraws until the value has exactly digits digits (for 3, a value from 100 to 999), then
        // steps up to the next prime.
        int num = (int) (Math.random() * Math.pow(10,digits));
        while (num < Math.pow(10,digits-1))
        {
            num = (int) (Math.random() * Math.pow(10,digits));
        }


        while (!prime(num))
        {
            num++;
        }
        return num;
    }

    public static String calc (long n1, long n2, long n3, long n4, long n5)
    {
        // Each term is the argument times a fixed constant, cut to its last eight digits and
        // appended as decimal text without padding.
        return
        ""+(n1*95417009)%100000000+(n2*79686527)%100000000
        +(n3*72104887)%100000000+(n4*88778003)%100000000+(n5*91266733)%100000000;
    }

    public static void main (String[] argv)
    {

        long n1 = Integer.parseInt(argv[0]);
        long n2 = Integer.parseInt(argv[1]);
        long n3 = Integer.parseInt(argv[2]);
        long n4 = Integer.parseInt(argv[3]);

        // The fifth input is the sum of the first four.
        System.out.println(calc(n1,n2,n3,n4,n1+n2+n3+n4));
    }
}
