package com.galterio.cloudy.app.engine.tools;

import android.widget.ImageView;

import com.galterio.cloudy.app.R;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils
{
	/**
	 * Copies in 1024-byte chunks until end of stream. A read or write error ends the copy and is
	 * thrown on as a RuntimeException. Neither stream is flushed or closed here.
	 */
	public static void CopyStream(InputStream is, OutputStream os)
	{
		final int buffer_size=1024;
		try
		{
			byte[] bytes=new byte[buffer_size];
			for(;;)
			{			
			  int count=is.read(bytes, 0, buffer_size);
			  // Only -1 marks the end; a read of 0 bytes writes nothing and loops again.
			  if(count==-1)
				  break;
			  os.write(bytes, 0, count);
			}
		}
		catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}
	
	// Maps a rating level of 1..5 to its star image; other levels leave the image unchanged
	public static void changeRatingImage(ImageView rImg,int nW) {
		
		// Level n shows scor_(2n), so level 3 shows scor_6.
		if(nW == 1) {
			rImg.setBackgroundResource(R.drawable.scor_2);
		} else if(nW == 2) {
			rImg.setBackgroundResource(R.drawable.scor_4);
		} else if(nW == 3) {
			rImg.setBackgroundResource(R.drawable.scor_6);
		} else if(nW == 4) {
			rImg.setBackgroundResource(R.drawable.scor_8);
		} else if(nW == 5) {
			rImg.setBackgroundResource(R.drawable.scor_10);
		}
	}
}
