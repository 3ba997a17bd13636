/*
 * Converts strings to and from GZIP bytes in memory and extracts a ZIP file into a directory. The
 * string methods build stream chains over byte arrays and close them before using the result.
 * unzip writes each entry under the target directory and uses isInside to refuse any entry whose
 * path resolves outside it.
 */
package com.drataro.sdk.common.compress;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CZip
{
	public static byte[] zipStringToBytes(String string) throws IOException
	{
		return zipStringToBytes(string, "UTF-8");
	}
	
	public static byte[] zipStringToBytes(String string, String charsetName) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream zipStream = new GZIPOutputStream(bos);
		BufferedOutputStream writer = new BufferedOutputStream(zipStream);
		
		writer.write(string.getBytes(charsetName));
		
		// Closing the outer writer finishes the GZIP stream and writes its trailer; reading bos
		// before this would return incomplete data.
		writer.close();
		bos.close();
		
		return bos.toByteArray();
	}
	
	public static String unzipStringFromBytes(byte[] bytes) throws IOException
	{
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		GZIPInputStream zipStream = new GZIPInputStream(bis);
		BufferedInputStream reader = new BufferedInputStream(zipStream);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int readCount;
		byte[] buffer = new byte[100];
		// read returns -1 once the decompressed data is exhausted, which ends the loop.
		while ((readCount = reader.read(buffer)) > 0)
		{
			baos.write(buffer, 0, readCount);
		}
		
		reader.close();
		zipStream.close();
		bis.close();
		baos.close();
		
		return baos.toString();
	}
	
	/**
	 * Returns true only after every entry is written. Any exception, including a rejected entry
	 * path, is printed and gives false, and files extracted before it stay on disk.
	 */
	public static boolean unzip(String $zipFilePath, String $targetDirPath)
	{
		ZipInputStream zip_in = null;
		if ($zipFilePath == null || $targetDirPath == null)
		{
			return false;
		}
		
		byte[] buf = new byte[4096];
		try
		{
			File f = new File($targetDirPath);
			if (!f.exists())
			{
				f.mkdirs();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		String file_names	= null;
		try
		{
			// 압축 푼다
			zip_in	= new ZipInputStream(new FileInputStream($zipFilePath));
			File base_dir	= new File($targetDirPath + "/");
			ZipEntry entry;
			// Every entry is extracted; getNextEntry returns null once none remains.
			while ((entry = zip_in.getNextEntry()) != null)
			{
				file_names	= entry.getName();
				File out_file	= new File($targetDirPath + "/" + file_names);
				// With target /data/out, entry ../x resolves to /data/x, fails isInside, and the
				// IOException aborts the whole extraction.
				if (!isInside(base_dir, out_file))
				{
					throw new IOException("Entry is outside of the target dir: " + file_names);
				}
                FileOutputStream fout	= new FileOutputStream(out_file);
                try
                {
                    int read_count	= 0;
                    while ((read_count = zip_in.read(buf))!= -1)
                    {
                        fout.write(buf, 0, read_count);
                    }
                }
                finally
                {
                    fout.close();
                }
            }
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				zip_in.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}
	
	private static boolean isInside(File base, File file) throws IOException
	{
		String basePath = base.getCanonicalPath();
		// The trailing separator stops a sibling such as /data/outside from passing as inside
		// /data/out by plain prefix match. getCanonicalPath resolves .. segments and symbolic
		// links before the comparison.
		if (!basePath.endsWith(File.separator))
		{
			basePath += File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
}
