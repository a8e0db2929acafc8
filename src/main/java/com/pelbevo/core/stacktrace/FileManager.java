/*
 * Lazily created singleton around java.io.File operations: reading and writing whole files as
 * text, creating or fetching directories and files, and deleting them, with deleteDir recursing
 * through subdirectories. Each method checks its arguments, reports problems through LogBus and
 * returns null or false rather than throwing for the cases it catches. The Context is only
 * null-checked and never stored, so the shared instance does not depend on which Context created
 * it.
 */
package com.pelbevo.core.stacktrace;

import android.content.Context;

import com.pelbevo.core.util.LogBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

/**
 * <p>Title: Android中提供用于文件或目录的创建，删除，读写等操作的工具类</p> * 
 * <p>Description: Android中提供用于文件或目录的创建，删除方法，
 * 以及提供文件和字符串之间的读写的方法，本工具类提供统一报错接口（{@link LogBus}）
 * 用于使用本工具类时出现的一些不正常操作的报错</p>
 *  */
public class FileManager {

	private static String TAG = "FileManager";
	
	/**
	 * Set by the first getInstance call that has a non-null context, then reused.
	 */
	private static FileManager instance = null;
	
	/**
	 * 构造方法
	 * @param context 应用的上下文
	 */
	private FileManager(Context context){		
		if(context == null){
			LogBus.e(TAG, "context can not be null!");
		}
	}
	
	/**
	 * 获取FileManager的对象实例
	 * @param context 应用的上下文
	 * @return FileManager FileManager的对象实例
	 */
	public static FileManager getInstance(Context context){
		FileManager tManager = null;
		// A null context returns null and leaves the singleton unset, so the constructor's own
		// null check is never reached from here.
		if(context == null){
			LogBus.e(TAG, "context can not be null!");
			return tManager;
		}
		
		if(instance == null){
			instance = new FileManager(context);
		}
		return instance;
	}
	
	/**
	 * 读取文件内容，获取文件中的字符串
	 * @param file 目标文件
	 * @param encoding 目标文件的编码格式
	 * @return String file文件中保存的文字内容，若读取文件过程中出现异常，则返回null
	 */
	public String readStringFromFile(File file, String encoding){
		String result = null;
		if(file == null){
			LogBus.e(TAG, "file can not be null!");
			return result;
		}
		if(encoding == null || "".equals(encoding)){
			LogBus.e(TAG, "encoding can not be null!");
			return result;
		}
		
		try {
			FileInputStream fis = null;
			try{
				fis = new FileInputStream(file);
			}catch(FileNotFoundException e){
				LogBus.e(TAG, e.getMessage(), e.fillInStackTrace());
				return result;
			}catch(IOException e){
				LogBus.e(TAG, e.getMessage(), e.fillInStackTrace());
				return result;
			}
			
			byte[] buffer = null;
			// The buffer is sized from file.length() to hold the whole file and is decoded in one
			// step with the given encoding.
			buffer = new byte[(int) file.length()];
			fis.read(buffer);
			fis.close();
			result = EncodingUtils.getString(buffer, encoding);
		}catch (FileNotFoundException e) {
			LogBus.e(TAG, e.getMessage(), e.fillInStackTrace());
		} catch (IOException e) {
			LogBus.e(TAG, e.getMessage(), e.fillInStackTrace());
		}
		
		return result;
	}
	
	/**
	 * 写入文字信息到文件
	 * @param file 需要从中写入内容的文件，不能为null
	 * @param content 需要写入的文字内容，不能为null
	 * @param encoding 写入的文字内容的编码格式，不能为null
	 * @param isAppend 是否使用追加写入模式，true表示在原有文件基础上追加信息，
	 * false表示新建文件并写入信息
	 */
	public void writeStringToFile(File file, String content, String encoding, boolean isAppend){		
		if(file == null){
			LogBus.e(TAG, "file can not be null!");
			return;
		}
		// Empty content is refused like null, so this never opens, creates or truncates the file
		// in that case.
		if(content == null || "".equals(content)){
			LogBus.e(TAG, "content can not be null!");
			return;
		}
		
		if(encoding == null || "".equals(encoding)){
			LogBus.e(TAG, "encoding can not be null!");
			return;
		}
		
		try{
			// With isAppend false an existing file is truncated. An unknown encoding name makes
			// getBytes throw UnsupportedEncodingException, an IOException caught below.
			FileOutputStream fos = new FileOutputStream(file, isAppend);
			fos.write(content.getBytes(encoding));
			fos.close();
		}catch (FileNotFoundException e) {
			LogBus.e(TAG, e.getMessage(), e.fillInStackTrace());
		} catch (IOException e) {
			LogBus.e(TAG, e.getMessage(), e.fillInStackTrace());
		}
	}
	
	/**
	 * 新建目录
	 * @param path 需新建的目录的路径，不能为null
	 * @return File 新建的目录方法，若新建目录时出现异常，则返回null
	 */
	public File createDir(String path){
		
		File mFile = null;
		if(path == null){
			LogBus.e(TAG, "path can not be null!");
			return mFile;
		}
		
		mFile = new File(path);
		// An existing path is returned as it is, even when it is a regular file; mkdirs also
		// creates any missing parent directories.
		if(!mFile.exists()){
			if(!mFile.mkdirs()){
				mFile = null;
				LogBus.e(TAG, "can not create the directory!");
				return mFile;
			}
		}
		
		return mFile;
	}
	
	/**
	 * 删除目录</br>
	 * -#注意，本方法在删除非空目录的时候将删除目录下的所有文件和目录
	 * @param path 目标目录的路径，不能为null，如果仅需删除文件请不要使用本方法
	 * @return true 删除成功</br>false 删除失败
	 */
	public boolean deleteDir(String path){
		
		boolean isSuccess = false;
		if(path == null){
			LogBus.e(TAG, "path can not be null!");
			return isSuccess;
		}
		
		File mFile = new File(path);
		// A path that is not an existing directory, a plain file included, is refused and returns
		// false.
		if(mFile.isDirectory()){
			File[] file = mFile.listFiles();
			if(file != null){
				// Children go first because File.delete fails on a non-empty directory; failures
				// there are only logged, and the final delete then returns false.
				for(int i = 0; i < file.length; i++){
					if(file[i].isDirectory()){
						deleteDir(file[i].getPath());
					}else{
						deleteFile(file[i].getPath());
					}
				}
			}			
			
			if(!mFile.delete()){
				LogBus.e(TAG, "delete Directory " + mFile.getName() + " faild！");
			}else{
				isSuccess = true;
			}
		}else{
			LogBus.e(TAG, mFile.getName() + " is not a Directory！ Can not use"
					+ " \" boolean deleteDir(String path)\" to delete it!");
		}
		
		return isSuccess;
	}
	
	/**
	 * 获取一个目录，使用本方法前请先确保文件夹已存在，否则请使用
	 * {@link #createDir(String path)}方法
	 * @param path 目标目录的路径，不能为null
	 * @return File 目标目录，如果路径所指目录不存在或为其它类型文件，则返回null
	 */
	public File getDir(String path){
		File mFile = null;
		if(path == null){
			LogBus.e(TAG, "path can not be null!");		
			return mFile;
		}
		
		mFile = new File(path);
		// isDirectory is false both for a missing path and for a file, so both cases return null.
		if(!mFile.isDirectory()){
			LogBus.e(TAG, path + " is not a directory!");		
			mFile = null;
			return mFile;
		}
			
		return mFile;
	}
	
	/**
	 * 创建一个文件，若指定的目录不存在，则会报错，请先确保文件夹已经创建
	 * @param path 新建的文件的路径，不能为null
	 * @return File 新创建的文件，若在新建过程中出现异常，则返回null
	 */
	public File createFile(String path){
		
		File mFile = null;
		if(path == null){
			LogBus.e(TAG, "path can not be null!");
			return mFile;
		}
		
		mFile = new File(path);
		// An existing path is returned unchanged; a missing parent directory makes createNewFile
		// throw IOException, which yields null.
		if(!mFile.exists()){
			try {
				mFile.createNewFile();
			} catch (IOException e) {				
				mFile = null;
				LogBus.e(TAG, e.getMessage(), e.fillInStackTrace());
				return mFile;
			}
		}
		
		return mFile;
	}
	
	/**
	 * 删除一个文件 </br>
	 * -#注意，本方法仅能够用于删除文件，若path所指路径为非空目录，则删除会失败
	 * @param path 目标文件路径（删除目录请使用{@link #deleteDir(String path)}方法）
	 * @return true 删除成功</br>false 删除失败
	 */	
	public boolean deleteFile(String path){
		
		boolean isSuccess = false;
		if(path == null){
			LogBus.e(TAG, "path can not be null!");		
			return isSuccess;
		}
		
		File mFile = new File(path);
		// File.delete removes a file or an empty directory; a non-empty directory or a missing
		// path gives false and is logged.
		if(!mFile.delete()){
			LogBus.e(TAG, "delete file " + mFile.getName() + " faild！");
		}else{
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * 获取一个文件
	 * @param path 目标文件的路径，不能为null
	 * @return File 目标文件，如果路径所指文件不存在或为其它类型文件，则返回null
	 */
	public File getFile(String path){
		File mFile = null;
		if(path == null){
			LogBus.e(TAG, "path can not be null!");		
			return mFile;
		}
		
		mFile = new File(path);
		// isFile rejects both missing paths and directories.
		if(!mFile.isFile()){
			LogBus.e(TAG, path + " is not a file!");		
			mFile = null;
			return mFile;
		}
			
		return mFile;
	}
}
