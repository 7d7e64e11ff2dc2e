package com.caldalix.cs.fix.util;

/**
    QuickSort
*/
public class QuickSort
{
    /**
     * Interface that must in implemented in the class that uses quicksort.
     */
    public interface CompareItemsMethod
    {
        /**
         * Implementation of compare method. Must return negative, positive or zero value
         * same way as java.util.Comparator does.
         */
        public int compare(Object a, Object b) ;
    }

    private CompareItemsMethod compareMethod = null ;

    /**
     * Constructor
     */
    public QuickSort(CompareItemsMethod method)
    {
        compareMethod = method ;
    }

    /**
     * Quick sorts a portion of the array
     * *** This is a recursive method ***
     * @see java.util.Comparator
     * @param array Array to be sorted
     * @param from starting index of a portion to be sorted
     * @param to ending index of a portion to be sorted
     */
    public void sort(Object[] array, int from, int to)
    {
        if (from >= to) return ;
        Object pivot = array[from] ;
        Object temp ;
        int i = from + 1 ;
        int j = to ;
        while(i < j)
        {
            for(; i < j && compareMethod.compare(array[i], pivot) < 0; i++) ;
            for(; i < j && compareMethod.compare(array[j], pivot) >= 0; j--) ;
            temp = array[i] ;
            array[i] = array[j] ;
            array[j] = temp ;
        }
        // The scans can stop on an element larger than the pivot. Stepping back keeps a larger
        // value from being swapped into the front.
        if(compareMethod.compare(array[i], pivot) > 0) i-- ;
        temp = array[i] ;
        array[i] = array[from] ;
        array[from] = temp ;
        sort(array, from, i-1) ;
        sort(array, i+1, to) ;
    }

    /**
     * Quick sorts array
     * @see java.util.Comparator
     * @param array Array to be sorted
     */
    public void sort(Object[] array)
    {
        // An empty array gives from 0 and to -1, which returns at once.
        sort(array, 0, array.length-1) ;
    }


    /**
     * toStringCompareMethod
     * gives a standard lexicographical order
     * of the objects' toString() values.
     */
    private static class toStringCompareMethod implements CompareItemsMethod
    {
        public int compare(Object a, Object b)
        {
            return a.toString().compareTo(b.toString()) ;
        }
    }
    private static final toStringCompareMethod toStringCompare = new toStringCompareMethod() ;

    public static final QuickSort lexical = new QuickSort(toStringCompare) ;

    public static void main(String args[])
    {
        String[] a = new String[]
        {
            "abc",
            "123",
            "cba",
            "AAA",
            "P",
            "Zak",
            "ZAK",
            "KAZ",
            "R",
            "AAA",
            "P",
            "P12",
            "_PPPP",
            "_12PPPPP"
        } ;

        lexical.sort(a) ;
        for(int i = 0; i < a.length; i++)
            System.out.println(a[i]) ;
        try
        {
            // Waits for input before exiting, so the output stays visible.
            System.in.read() ;
            System.in.read() ;
        }
        catch(Exception e) { }
    }
}
