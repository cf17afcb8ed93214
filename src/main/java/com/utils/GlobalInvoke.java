/*
 * Static helpers for int-array merging, index lookup in sorted double arrays, text and binary file
 * I/O, date parsing, network checks, dp-to-pixel conversion, log files and bitmap work. The
 * helpers share no state except g_NetWorkContext, which the no-argument network checks read and
 * which must be assigned before they can return true. The byte encoding methods all pass through
 * invertBits, and flipping every bit twice restores a byte, so data from asciiToEncryptedByte
 * comes back through encryptedByteToAscii or openEncryptedByteFile. getValueFromParamFile builds
 * on readFileContent and relies on its "\r\n" line endings. Many failures are printed and turned
 * into null, -1, false or partial results rather than thrown.
 */
package com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import com.views.view.images.FastBlur;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

public class GlobalInvoke {

	public static String getAppPath(){ 
		return System.getProperty("user.dir"); 
	}

	//归并两个数组
	public static int[] mergeArray(int[] A, int[] B)
    {  
        // Returns B itself when A is null or empty, so the result may be null. Otherwise each
        // value of B not found in A by a linear scan is appended, and the combined array is
        // sorted. Values repeated within B or within A are all kept. Example: A {3,1}, B {1,5,5}
        // gives {1,3,5,5}.
        if(A==null || A.length==0)
        {
        	A=B;
        	return A;
        }
        
        Vector<Integer> add=new Vector<Integer>();    
        for( int i=0;i<B.length; i++)
        {
            boolean bFind=false;
            for(int j=0;j<A.length;j++)
            {
                if(B[i]==A[j])
                {
                    bFind=true;
                    break;
                }
            }
            if(!bFind)//new value
            {	
                add.add(B[i]);
            }
        }

        // When B adds nothing, A comes back as the same, unsorted array rather than a sorted copy.
        if(add.size()==0)
        { 
        		return A;
        }
        else
        {
            int[] C=new int[add.size()];
            for(int i=0;i<add.size();i++)
            {
                C[i]=add.get(i);
            }
            
            int iAll=A.length+add.size();
            int[] ret=new int[iAll];
            System.arraycopy(A, 0, ret, 0, A.length);
            System.arraycopy(C, 0, ret, A.length, C.length);
            Arrays.sort(ret);
            return ret;
        }  
    }

	//将数组B中不在A里的数据并入A并排序；A为空时返回null，B为空时返回A
	public static int[] removeSubArray(int[] A, int[] B)
    {  
        // Runs the same merge loop as mergeArray. On a non-empty result it likewise sorts a new
        // array and leaves A untouched.
        if(A==null || A.length==0)
        {
        		return null;
        }
        if(B==null || B.length==0)
        {
   	    		return A;
        }
        
        Vector<Integer> add=new Vector<Integer>();    
        for( int i=0;i<B.length; i++)
        {
            boolean bFind=false;
            for(int j=0;j<A.length;j++)
            {
                if(B[i]==A[j])
                {
                    bFind=true;
                    break;
                }
            }
            if(!bFind)//new value
            {	
                add.add(B[i]);
            }
        }

        if(add.size()==0)
        { 
            return A;
        }
        else
        {
            int[] C=new int[add.size()];
            for(int i=0;i<add.size();i++)
            {
                C[i]=add.get(i);
            }
            
            int iAll=A.length+add.size();
            int[] ret=new int[iAll];
            System.arraycopy(A, 0, ret, 0, A.length);
            System.arraycopy(C, 0, ret, A.length, C.length);
            Arrays.sort(ret);
            return ret;
        }  
    }
	
	public static String getSystemRoot(){

		// System.getenv returns null when SystemRoot is not set.
		return System.getenv("SystemRoot");
	}
	
	//根据child数组的内容，在parent中找出其对应的索引
	public static int[] getIndicesFromArray(double[] parent, double[] child)
	{
		// Both arrays are sorted in place, so callers see their arrays reordered, and the returned
		// indices refer to the sorted parent.
		if(parent==null || child==null) return null;
		
		Arrays.sort(parent);
		Arrays.sort(child);
		
		int[] ret=new int[child.length];
		// k only moves forward past each match, so every parent slot is used at most once and
		// equal child values take successive equal parent entries. Example: parent {3,1,2,2} and
		// child {2,2} sort to {1,2,2,3} and {2,2}, giving {1,2}.
		int k=0;
		for(int i=0;i<child.length;i++)
		{
			boolean bFind=false;
			for(int j=k;j<parent.length;j++)
			{
				if(child[i]==parent[j])
				{
					ret[i]=j;
					k=j+1;
					bFind=true;
					break;
				}
			}
			
			// A child value absent from parent under exact double equality is logged and makes the
			// whole result null.
			if(!bFind)
			{
				System.out.println("fRaman[i]=" + child[i] + ", i=" + i);
				return null;
			}
		}
		
		return ret;
	}
	
	//查找最大值
	public static double getMaxValue(double[] numbers){  
	     // Requires at least one element, since numbers[0] is read first. A NaN after the first
	     // element never replaces the running maximum, because comparisons with NaN are false.
	     double maxValue = numbers[0];  
	     for(int i=1;i < numbers.length;i++){  
	         if(numbers[i] > maxValue){  
	             maxValue = numbers[i];  
	         }  
	     }
	     
	     return maxValue;  
	}  
	
	//查找最小值
	public static double getMinValue(double[] numbers){  
	     // Same contract as getMaxValue: a non-empty array is required.
	     double minValue = numbers[0];  
	     for(int i=1;i<numbers.length;i++){  
	         if(numbers[i] < minValue){  
	             minValue = numbers[i];  
	         }  
	     }
	     
	     return minValue;  
	}  
	
	/**
	 * Returns null only when the file cannot be opened. A read error midway returns the lines
	 * gathered so far.
	 */
	public static String readFileContent(String fileName){
		BufferedReader reader;
		try {
			reader = new BufferedReader(new FileReader(fileName));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
			
		}
		String line = null;
		String strRes="";
		try {
			while((line = reader.readLine()) != null)
			{
			    // Every line, the last included, gets "\r\n", so "a\nb" reads as "a\r\nb\r\n".
			    // getValueFromParamFile depends on this ending.
			    strRes=strRes+line+"\r\n";
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return strRes;
	}
	//写入结果
	public static void writeDataToFile(String sFilePathName, String strInput){
		// Replaces the file by deleting and recreating it, with two 400 ms pauses, and then writes
		// the string in the platform default charset through FileWriter. Every exception,
		// including an interrupted sleep, is printed and swallowed.
		try {
			File f = new File(sFilePathName);
            if (f.exists()) {
                f.delete();
                Thread.sleep(400);
            }

			f.createNewFile();
			Thread.sleep(400);

            BufferedWriter writer = new BufferedWriter(new FileWriter(f));
			try {
				writer.write(strInput);
			} finally {
				writer.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//判断文件是否存在
	public static boolean checkFileExist(String strFileName){
		// The result starts true and only File.exists() returning false turns it false, so an
		// exception thrown while checking leaves it true.
		boolean bRes=true;
		try {
			File f = new File(strFileName);
            if (!f.exists()) {
            	bRes=false;
            }
			
		} catch (Exception e) {
            e.printStackTrace();
		}

		return bRes;
	}

	/**
	 * Returns the number of bytes copied, or -1 on failure. The destination directory and an empty
	 * destination file are created before the source is checked, so a missing source still leaves
	 * that empty file behind.
	 */
	public static long copyFile(String strSource, String strDestDir, String newFileName)
	{   
		File fileSource=new File(strSource);
		File fileDestDir=new File(strDestDir);
		File fDes=new File(fileDestDir,newFileName);
		long copySizes=0;
		
		if(!fileDestDir.exists()){
			fileDestDir.mkdirs();
		}
		
		if(!fDes.exists()){
			try {
				fDes.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("Error, fDes.createNewFile");
                return -1;
            }
			
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		try {
			if(!fileSource.exists()){
				copySizes=-1;
			}else if(!fileDestDir.exists()){
				copySizes=-1;
			}else if(newFileName==null){
				copySizes=-1;
				System.out.println("newFileName is null");
			}else{
				FileChannel fcin = new FileInputStream(fileSource).getChannel();
				FileChannel fcout = null;
				try {
					fcout = new FileOutputStream(new File(fileDestDir,newFileName)).getChannel();
					long size = fcin.size();
					// Copies from position 0 through the source's size into the destination
					// channel. Opening the FileOutputStream has already truncated any earlier
					// contents.
					fcin.transferTo(0, fcin.size(), fcout);
					copySizes=size;
				} finally {
					try {
						// The nested finally closes the output channel even when closing the input
						// channel throws.
						fcin.close();
					} finally {
						if(fcout!=null) fcout.close();
					}
				}
			}
			
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			copySizes=-1;
			System.out.println("Error, copyFile FileNotFoundException");
		}catch (IOException e) {
			e.printStackTrace();
			copySizes=-1;
			System.out.println("Error, copyFile IOException");
		}  
		
		return copySizes;
	}  
	
	//获取系统时间
	public static String getSysTime(){
		// Formats the current moment in the default time zone, to second precision.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
        Date date = new Date();       
        String str = formatter.format(date);
        
        return str;
	}
	
	/**
	 * Overwrites any existing contents, since a FileOutputStream opened without append truncates
	 * the file. Errors are only printed.
	 */
	public static void dataWriteToBinaryFile(byte[] byteIn,String fileName){
		File file = new File(fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream output = new FileOutputStream(file);
			try {
				output.write(byteIn);
				output.flush();
			} finally {
				output.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * RandomAccessFile in "rw" mode creates the file when it is absent, and seeking to its length
	 * makes the write an append.
	 */
	public static void appendBinaryFile(String fileName, byte[] content) {
		try {
			// 打开一个随机访问文件流，按读写方式
			RandomAccessFile randomFile = new RandomAccessFile(fileName, "rw");
			// 文件长度，字节数
			long fileLength = randomFile.length();
			// 将写文件指针移到文件尾。
			randomFile.seek(fileLength);
			randomFile.write(content);
			randomFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//字符串转码，加密并转换成byte
	public static byte[] asciiToEncryptedByte(String strIn){
		// Encodes with the platform default charset, while encryptedByteToAscii decodes with
		// gb2312, so text round-trips only when these agree. An empty string yields null.
		byte[] byteIn=strIn.getBytes();
		 if (byteIn.length == 0) return null;
		 
		 return invertBits(byteIn);
	}

	public static byte[] asciiToEncryptedByte(String strIn,String type){
		 byte[] byteIn= null;
		try {
			// An unsupported charset name leaves byteIn null, so the method returns null instead
			// of throwing.
			byteIn = strIn.getBytes(type);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 if (byteIn == null || byteIn.length == 0) return null;
         return invertBits(byteIn);
	}
	
	//将byte转成字符串,并解密
	public static String encryptedByteToAscii(byte[] byteIn){
		// The copy keeps the caller's array intact, since invertBits changes its argument in
		// place.
		byte[] byteOut=new byte[byteIn.length];
		for(int i=0;i<byteIn.length;i++){
			byteOut[i]=byteIn[i];
		}

        byteOut=invertBits(byteOut);
		String strOut= "";
		try {
			// On an unsupported charset the empty string is returned.
			strOut = new String(byteOut,"gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strOut;	
	}

	//反转byte
	public static byte[] invertBits(byte[] buff){

		// Each byte is rebuilt bit by bit, adding 2^j wherever bit j of the input is 0, which
		// amounts to a bitwise NOT. Example: 0x41, bits 01000001, becomes 0xBE, bits 10111110. The
		// array is changed in place and the same array is returned.
		for (int i = 0; i < buff.length; i++) {
			int b=0;
            for (int j = 0; j < 8; j++) {
				b+=(1<<j)*(((buff[i]>>j)&1)==0?1:0);
            }
            
            buff[i]=(byte)b;
          }
		return buff;
	}
	
	/**
	 * Reads as many bytes as the file length into one buffer, flips them with invertBits and
	 * decodes them as gb2312. Any exception, such as a missing file, leaves the result null.
	 */
	public static String openEncryptedByteFile(String fileName){
    	String res=null;
	    File file = new File(fileName); 
	    try {
	    	DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)));
            try {
       
            if (in.markSupported()) 
            {
                in.mark((int)file.length());
            }
            
            int iFileLen = (int)file.length();
             
            byte[] byteIn = new byte[iFileLen];
            
            in.read(byteIn, 0, iFileLen);
            in.reset();
            byteIn=invertBits(byteIn);

      		res = new String(byteIn,"gb2312");
 
            } finally {
                in.close();
            }

	    } catch (Exception e) {
	    	e.printStackTrace(); 
	    }
	    
	    return res;
	}
	
	/**
	 * Returns null when the file is missing, is empty or lacks the key.
	 */
	public static String getValueFromParamFile(String index, String path){
		
		File file = new File(path);
		if(file.exists()){
			String ret = GlobalInvoke.readFileContent(path);
			// Finds the line that starts with index followed by '=', and returns what follows the
			// '=' up to that line's end. Example: "a=1\r\nb=22\r\n" with index "b" gives "22".
			if(ret!=null && ret.length()!=0){
				// The leading line end lets the first line match as well; its two characters make
				// the match's position that of the key in ret.
				int ix = ("\r\n" + ret).indexOf("\r\n" + index + "=");
				if(ix!=-1){
					ret = ret + "\r\n";
					// Searching from ix finds the end of the matched line, and the "\r\n" appended
					// just before guarantees one exists.
					int jx = ret.indexOf("\r\n", ix);
					int kx = ret.indexOf("=", ix);
					return ret.substring(kx+1,jx);
				}
			}else return null;
		}else return null;
		return null;
	}
		
	/**
	 * 功能：String转换为数据库的Date
	 * @param strDate
	 * @return
	 */
	public static java.sql.Date stringToSQLDate(String strDate) {
		// Parses in the default time zone and returns midnight of that day as a java.sql.Date, or
		// null when the text does not parse. SimpleDateFormat.parse ignores text after a parsed
		// date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		java.sql.Date sdate = null;
		try {
			Date udate = sdf.parse(strDate);
			sdate = new java.sql.Date(udate.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sdate;
	}

	/**
	 * 功能：String转换为数据库的Date
	 * @param strDate
	 * @return
	 */
	public static java.sql.Date stringToSQLDateWithFormat(String strDate, String format) {
		// Same as stringToSQLDate but with the caller's pattern. An invalid pattern makes the
		// SimpleDateFormat constructor throw IllegalArgumentException, which is not caught here.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		java.sql.Date sdate = null;
		try {
			Date udate = sdf.parse(strDate);
			sdate = new java.sql.Date(udate.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sdate;
	}
	
	
	//网络及错误提示部分
	static public Context g_NetWorkContext = null;
	//判断网络是否可用
	public static boolean JudgeNetworkIsAvailable(Context context){
		// True only when the connectivity service exists, reports an active network, and that
		// network says it is available.
		boolean bRes = false; 
		
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	    if (cm != null) {  
	        NetworkInfo info = cm.getActiveNetworkInfo();  
	        if (info != null) {  
	            bRes = info.isAvailable();  
	        }  
	    }
	    
	    return bRes;		
	}

	//判断网络是否可用，不可用时弹出提示
	public static boolean JudgeNetworkIsAvailable(){
		// Reads g_NetWorkContext. When it is null the method returns false without a toast. When
		// the network is down it shows a short toast on that context before returning false.
		boolean bRes = false; 
		
		if(g_NetWorkContext != null){
			if(JudgeNetworkIsAvailable(g_NetWorkContext)==false){
				Toast.makeText(g_NetWorkContext, "提示\r\n网络错误 !", Toast.LENGTH_SHORT).show();
			}else{
				bRes=true;
			}
		}
		
		return bRes;
	}

	//检查是否有网络连接
	public static boolean JudgeNetworkIsAvailableOnService(){
		// Same check as the no-argument JudgeNetworkIsAvailable, but without the toast.
		boolean bRes = false;
		
		if(g_NetWorkContext != null){
			bRes = JudgeNetworkIsAvailable(g_NetWorkContext);
		}

		return bRes;
	}
	
	//string 转化成 date类型
    public static Date StrToDate(String str){  
    	 
         // Returns null when str does not begin with a yyyy-MM-dd date.
         SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
         Date date = null;  
         try {  
             date = format.parse(str);  
         } catch (ParseException e) {  
             e.printStackTrace();  
         }  
         return date;  
    }

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue){
		// Adding 0.5 before truncation rounds positive results to the nearest pixel: density 2.0
		// and 10.3 dp give 20.6 + 0.5 = 21.1, so 21.
		if(context == null) return 0;
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
     * 保存log到内置Or外置sdcard
     * @param log log
     */
    public static String saveLog2File(String log) {

        // Appends one timestamped line to a per-minute file, crash/testlog/testlog_<minute>.txt,
        // under external storage, so calls within the same minute share a file. Returns that file
        // name, or null when storage is not mounted or writing fails.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        SimpleDateFormat sdflog = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        StringBuffer sb = new StringBuffer();
        sb.append(sdf.format(new Date()) + "   " + log + "\r\n");
        String time = sdflog.format(new Date());

        String fileName = "testlog_" + time + ".txt";

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            try {
                String str_Path = Environment.getExternalStorageDirectory() + File.separator + "crash" + File.separator + "testlog" + File.separator;
                File dir = new File(str_Path);
                if (!dir.exists())
                    dir.mkdirs();

                File file = new File(str_Path + fileName);

                if (!file.exists()) {
                    file.createNewFile();
                }

                FileOutputStream fos = new FileOutputStream(file,true);
                try {
                    fos.write(sb.toString().getBytes());
                } finally {
                    fos.close();
                }

                return fileName;
                
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return null;
    }
    /**
     * Produces a w by h bitmap, each side capped at 500, with bmp drawn at the top and centred
     * horizontally and the side bands filled from its edge columns.
     */
    public static Bitmap createNewBitmap(Bitmap bmp, int w, int h) {
        int desc_W = 1;
        int desc_H = bmp.getHeight();
        int bmp_W = bmp.getWidth();
        final int[] left_Pixels = new int[desc_W * desc_H];
        final int[] right_Pixels = new int[desc_W * desc_H];
        // Copies the leftmost and rightmost one-pixel columns of bmp at full height, and these
        // feed the blurred bands.
        bmp.getPixels(left_Pixels, 0, desc_W, 0, 0, desc_W, desc_H);
        bmp.getPixels(right_Pixels, 0, desc_W, bmp_W - 1, 0, desc_W, desc_H);
        if(desc_W > 500){
            desc_W = 500;
        }
        // Because desc_H is capped after the copy, columns taller than 500 use only their first
        // 500 rows.
        if(desc_H > 500){
            desc_H = 500;
        }
        final Bitmap left_Bmp = Bitmap.createBitmap(left_Pixels, 0, desc_W, desc_W, desc_H, Bitmap.Config.ARGB_8888);
        final Bitmap right_Bmp = Bitmap.createBitmap(right_Pixels, 0, desc_W, desc_W, desc_H, Bitmap.Config.ARGB_8888);
        if(w > 500){
            w = 500;
        }
        if(h > 500){
            h = 500;
        }
        Bitmap outBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBmp);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Example: w 400 and bmp width 300 give 50.0 + 0.5, truncated to 50, so the bands cover x
        // 0 to 50 and 350 to 400 with bmp between them.
        int point_X = (int) ((w - bmp_W) / 2.0 + 0.5);
        RectF left_RectF = new RectF(0, 0, point_X, h);
        RectF right_RectF = new RectF(w - point_X, 0, w, h);
        Bitmap blurleft_bmp = FastBlur.doBlur(left_Bmp, 100, false);
        Bitmap blurright_bmp = FastBlur.doBlur(right_Bmp, 100, false);
        canvas.drawBitmap(blurleft_bmp, null, left_RectF, null);
        canvas.drawBitmap(blurright_bmp, null, right_RectF, null);
        canvas.drawBitmap(bmp,point_X,0,null);
        return outBmp;
    }
    /**
     * 通过URL获取图片
     * @param url
     * @return
     */
    public static Drawable loadImage(String url) 
    {
    	// Makes two decode passes over one buffered stream. The first reads only the size, and the
    	// second decodes with a sample size chosen from it. Returns null on a URL, I/O or decode
    	// failure.
    	try 
		{
			URL imageUrl = new URL(url);
			InputStream is = (InputStream)imageUrl.getContent();
			BufferedInputStream bis = new BufferedInputStream(is);
			Bitmap bm;
			try {
			// Marking with Integer.MAX_VALUE lets reset rewind past everything the bounds pass
			// consumed.
			bis.mark(Integer.MAX_VALUE);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;//只读取尺寸，不解码像素
			BitmapFactory.decodeStream(bis, null, opts);
			int zoomRate = 1;
			if(opts.outWidth >= 4096 || opts.outHeight >= 4096)
			{//当图片尺寸达到1024x1024以上的时候进行缩放
				zoomRate = 16;
			}else if(opts.outWidth >= 2048 || opts.outHeight >= 2048){
				zoomRate = 4;
			}else if(opts.outWidth >= 1024 || opts.outHeight >= 1024){
				zoomRate = 2;
			}
			// The larger side picks the sample size: 3000 by 1500 is at least 2048, so zoomRate is
			// 4 and the decoded bitmap is about 750 by 375.
			opts.inSampleSize = zoomRate;
			opts.inJustDecodeBounds = false;
			//重置bufferedInputStream流对象，重新解码
			bis.reset();
			bm = BitmapFactory.decodeStream(bis, null, opts);
			} finally {
				is.close();
				bis.close();
			}
			if(bm == null)
			{
				return null;
			}
			BitmapDrawable bd = new BitmapDrawable(bm);
			
			return bd;
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return null;
    }
}
