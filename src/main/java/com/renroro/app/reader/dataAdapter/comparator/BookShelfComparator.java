/*
 * Sorts BookColumn objects by last read time, newest first; an argument that is not a BookColumn
 * throws ClassCastException.
 */
package com.renroro.app.reader.dataAdapter.comparator;

import com.renroro.app.reader.dao.beans.BookColumn;

import java.util.Comparator;

/** 
 * BookColumn的比较类 
 */  
public class BookShelfComparator implements Comparator{  
      
    @Override
    public int compare(Object object1, Object object2) {// 实现接口中的方法  
    	BookColumn p1 = (BookColumn) object1; // 强制转换  
    	BookColumn p2 = (BookColumn) object2;  
        // The order is reversed: p1 at 5 and p2 at 9 return 1, so the column read at 9 sorts
        // first.
        if(p1.getLastReadTime() < p2.getLastReadTime()){  
            return 1;  
        }else if(p1.getLastReadTime() > p2.getLastReadTime()){  
            return -1;  
        }else{  
            return 0;  
        }  
    }  
}
