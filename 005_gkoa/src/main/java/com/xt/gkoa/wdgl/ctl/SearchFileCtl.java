/*
 * Serves the full-text file search page under /qwjs. With an empty keyword it returns the search
 * form view. Otherwise it rebuilds a Lucene index of every file under Constants.ROOT_DIR, then
 * merges two sets: database records whose name contains the keyword, and records found by an
 * IK-analysed query on that index. Indexing walks the directory with getAllFilesOfDirectory,
 * extracts text with readFile, stores each segmented term in an "index" field and keeps the file
 * name in a "name" field. A hit's file name without its extension is used as the file id to load
 * the FileEntity. The AllFiles field is shared between createFile, which resets it, and the
 * recursive walk, which appends to it, and both run under the controller instance's lock.
 */
package com.xt.gkoa.wdgl.ctl;

import com.xt.gkoa.common.BaseWebCtl;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.wdgl.entity.FileEntity;
import com.xt.gkoa.wdgl.service.FileService;
import com.xt.gkoa.wdgl.service.FilefunService;
import com.dalvatia.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.apache.poi.POIXMLDocument;
import org.apache.poi.POIXMLTextExtractor;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.wltea.analyzer.IKSegmentation;
import org.wltea.analyzer.Lexeme;
import org.wltea.analyzer.lucene.IKAnalyzer;
import org.wltea.analyzer.lucene.IKQueryParser;
import org.wltea.analyzer.lucene.IKSimilarity;

@Controller
@RequestMapping("/qwjs")
public class SearchFileCtl extends BaseWebCtl{

	@Autowired
	private FileService fileService;
	@Autowired
	private FilefunService fileFunService;
	/**
	 * Collects every plain file found by getAllFilesOfDirectory. createFile must assign a fresh
	 * list before the walk, because the walk appends to this field directly.
	 */
	List<File> AllFiles = null;
	
	/**
	 * 方法描述 查询的主方法
	 * @param model
	 * @param name
	 * @param menuId
	 * @param request
	 * @return String
	 */
	@RequestMapping("/main")
	public String main(Model model, String name, @RequestParam(value="menuId",required=false)String menuId,HttpServletRequest request) throws Exception {
		securityMgr.getCurrUser();//当前用户
		getMenuPath(request, model, menuId);
		
		List<FileEntity> searchFileList=new ArrayList();
		if(!StringUtils.isEmpty(name))  // 判断搜索的关键字是否为空
		{
 			// Every non-empty search deletes and fully rebuilds the index. The lock on this
 			// instance keeps one request's delete and rebuild from interleaving with another's,
 			// and createFile is synchronized on the same object.
 			File indexFile = new File(Constants.ROOT_INDEXDIR);
 			synchronized (this) {
 			if(indexFile.listFiles().length!=0)
			{
				File[] files = indexFile.listFiles();
				for(int i=0;i<files.length;i++)
				{  
					// Only the entries directly inside the index directory are deleted. Both
					// branches then call createFile(null, null), which indexes all of ROOT_DIR.
					files[i].delete();
				} 
				//然后重创索引文件
				this.createFile(null, null);
			}else
			{
				//然后重创索引文件
				this.createFile(null, null);
			}
			}
			//先判断文件目录节点下是否符合条件
			List<FileEntity> fileList = fileService.queryList();
			if(fileList.size()>0)
			{
				for(FileEntity file:fileList)
				{
					// A record matches when the keyword occurs anywhere in its name, compared
					// case-sensitively.
					if(file.getName().indexOf(name)>=0)
					{
						String size="";
						// This loop runs outside the try below, so a size that Float.parseFloat
						// cannot read throws NumberFormatException out of main.
						String filesize1=file.getFilesize().toLowerCase();
						float filesizef=0;
						if(filesize1.contains("kb"))
						{
							filesize1=filesize1.replace("kb", "");
							
							filesizef=Float.parseFloat(filesize1)*1024;
						}else
						{
							filesizef=Float.parseFloat(filesize1);
						}
						// A size ending in "kb" is converted to bytes, and any other size is read
						// as bytes. The result is rounded to tenths of a KB and printed with
						// integer division and remainder: "1.5kb" gives 1536 bytes, 15 tenths,
						// "1.5". "300" gives 2.93 tenths, rounded to 3, "0.3", which the check
						// below raises to "1".
						size=Math.round(filesizef/1024*10)/10+"." +Math.round(filesizef/1024*10)%10;
						if(Float.parseFloat(size)<1)
						{
							size="1";
						}
						file.setFilesize(size+"KB");
						searchFileList.add(file);
					}
				}
			}
			
			IndexReader reader = null;
			IndexSearcher searcher = null;
			try {
	            //创建文件索引位置的对象
	            Directory directory = FSDirectory.open(new File(Constants.ROOT_INDEXDIR));
	            //建立读取索引的对象
	            reader = IndexReader.open(directory);
	            //建立一个查询工具
	            searcher = new IndexSearcher(reader);
	            // The IK similarity and query parser search the "index" field that createFile
	            // filled with IK lexemes. At most the 100 best-scoring hits are collected.
	            searcher.setSimilarity(new IKSimilarity());
	            //查询的条件
	            Query query = IKQueryParser.parse("index", name);
	            //记录查询结果
	            TopScoreDocCollector collector = TopScoreDocCollector.create(100, true);
	            //开始搜索
	            searcher.search(query, collector);
	            //获取查询的结果
	            ScoreDoc[] hits = collector.topDocs().scoreDocs;
	            if((hits.length>0))
	            {
	            	 for  (int i =   0 ;i < hits.length;i++)
		             {
		                   // 得到每一条记录的文档
		                   Document result = searcher.doc(hits[i].doc);
		                   String filename=result.get("name");//获取filename
		                   if(!StringUtils.isEmpty(filename))
		                   {
		                	   // The stored file name minus its last extension is used as the file
		                	   // id. A name with no dot makes substring throw; the catch below
		                	   // prints it and ends the loop, keeping the matches gathered so far.
		                	   filename=filename.substring(0, filename.lastIndexOf("."));
		                	   
		                	   FileEntity entity=fileService.queryByFileId(filename);
			                   if(entity!=null)
			                   {
			                	   // A record is skipped when one with the same id is already in
			                	   // the list, whether from the name match or an earlier hit, so
			                	   // each record appears at most once.
			                	   boolean flag=true;
			                	   if(searchFileList.size()>0)
				                   {
					                   for(FileEntity file:searchFileList)
					                   {
					                	   if(file.getId().equals(entity.getId()))
					                	   {
					                		   flag=false;
					                		   break;
					                	   }
					                   }
				                   }
				                   if(flag)
				                   {
				                		   // Same KB formatting as in the name-match loop.
				                		   String size="";
											String filesize1=entity.getFilesize().toLowerCase();
											float filesizef=0;
											if(filesize1.contains("kb"))
											{
												filesize1=filesize1.replace("kb", "");
												
												filesizef=Float.parseFloat(filesize1)*1024;
											}else
											{
												filesizef=Float.parseFloat(filesize1);
											}
											size=Math.round(filesizef/1024*10)/10+"." +Math.round(filesizef/1024*10)%10;
											if(Float.parseFloat(size)<1)
											{
												size="1";
											}
											entity.setFilesize(size+"KB");
									searchFileList.add(entity);//查出来来放在list中
				                   }
			                   }
		                   }
		             }
		            model.addAttribute("list",searchFileList);
		            model.addAttribute("name",name);
	            }
	            
             }
	         catch (Exception e) {
                // A failed search is printed, and the page still shows the name matches. Other
                // Throwables are dropped silently.
                e.printStackTrace();
            }
	         catch (Throwable e) {
	         }
			// Closed after the try, so both are released whether or not the search failed.
			if(searcher!=null) searcher.close();
			if(reader!=null) reader.close();
			model.addAttribute("name",name);
			model.addAttribute("list",searchFileList);
			return "wdgl/qwjs/detail";
		 }
		else
		{
			// No keyword: show the search form without touching the index.
			return "wdgl/qwjs/main";
		}
	}
	 
	/**
	 * 方法描述 创建索引文件
	 * @param name
	 * @param flag
	 */
	public synchronized void createFile(String name,String flag) throws Exception
	{
		List<File> allFile=new ArrayList();
		// Reset before the walk because getAllFilesOfDirectory appends to this field.
		AllFiles=new ArrayList();
		//需要的分析器
		Analyzer analyzer = new IKAnalyzer();
		//索引写入配置 version, analyzer
		IndexWriterConfig iwc = new IndexWriterConfig(Version.LUCENE_36,analyzer);
        // Flag "1" indexes only ROOT_DIR/name. Any other flag, including the null passed by main,
        // indexes every file under ROOT_DIR. Both modes use CREATE_OR_APPEND, so a full run after
        // main has emptied the directory starts a fresh index.
        if("1".equals(flag))//设置了是否修改1表示增量更新
        {
        	//建立索引，需要一个文件作为载体
     		File readFile = new File(Constants.ROOT_DIR+"/"+name);
     		allFile.add(readFile);
     		//载体中需要对里面的文件进行操作
     		iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
        }else
        {
        	//建立索引，需要一个文件作为载体
     		File readFile = new File(Constants.ROOT_DIR);
     		allFile=this.getAllFilesOfDirectory(readFile);
     		iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
        }
		//创建文件索引位置的对象
		Directory directory=FSDirectory.open(new File(Constants.ROOT_INDEXDIR));
		IndexWriter writer=null;
		try {
			// An existing lock on the index directory is cleared first; otherwise the IndexWriter
			// constructor fails to obtain it.
			if(IndexWriter.isLocked(directory)) 
			{
				IndexWriter.unlock(directory); 
			}
			writer=new IndexWriter(directory,iwc);
			for(int i=0;i<allFile.size();i++)
			{
				File file=allFile.get(i);
				// In the single-file case a directory is skipped; the full walk returns plain
				// files only.
				if(file.isFile())
				{
					//读取文件
					String temp;
					try {
						temp=readFile(file);
						// readFile returns null when a .txt file fails to read, and throws when
						// neither Word extractor can open the file. In both cases the file is left
						// out and the loop goes on.
						if(temp==null) continue;
					} catch (Exception e) {
						continue; //读不出文字的文件（pdf、图片等）跳过，不中断其余文件的索引
					}
					//分词转换
					StringReader reader = new StringReader(temp);
			        IKSegmentation ik = new IKSegmentation(reader,false);
			        Lexeme lexeme = null ;
                   //分词完成得到结果，构建索引:只保留分词和文件名
			        try {
                            Document doc = new Document();
                            while ((lexeme = ik.next()) != null ){
                            // Each lexeme becomes its own "index" field, so the document holds one
                            // field per term occurrence, and each field is analyzed again when the
                            // document is added.
                            Field index = new Field("index", lexeme.getLexemeText(),Field.Store.YES, Field.Index.ANALYZED,Field.TermVector.WITH_POSITIONS_OFFSETS);
                            doc.add(index);
                           }
                            // The name is stored but not indexed, so queries match only on content
                            // terms and read the name back to find the record.
                            Field contents = new Field("name", file.getName(), Field.Store.YES, Field.Index.NO);
                            doc.add(contents);
                            writer.addDocument(doc);
                   } catch (IOException e) {
                 // A segmentation error leaves this file out of the index. The StringReader is
                 // closed either way.
                 e.printStackTrace();
      } finally
      {
             reader.close();
      }
				}
			}
		} catch (Exception e) 
		 {
			// Rethrown after the finally block runs, so an indexing failure propagates out of main
			// as well.
			throw e;
		 }
		 finally {
			   // Closing the writer commits the added documents and releases its lock. If the
			   // directory is still locked afterwards, the lock is cleared and the writer is
			   // rolled back.
			   if(writer!=null) writer.close(); //关闭并保存
			   if(IndexWriter.isLocked(directory)) 
				{
					IndexWriter.unlock(directory); 
					if(writer!=null) writer.rollback();
				}
			
		}
	}

	/**
	 * 方法描述  获取当前文件目录下所有符合的文件
	 * @param RootFile
	 * @return
	 */
	public synchronized List<File> getAllFilesOfDirectory(File RootFile){

	      // Recursive calls append into AllFiles instead of merging return values. The list
	      // returned at the top level therefore holds every plain file under RootFile,
	      // depth-first, in the order listFiles returns them.
	      File[] files = RootFile.listFiles();
	      for ( File file : files ) 
	      {
	           if ( file.isDirectory()) 
	           {
	                getAllFilesOfDirectory(file);
	            } else if ( file.isFile()) {
	        	    AllFiles.add(file);
	      }
	  }
	     return AllFiles;
	}
	/**
	 * 方法描述  读取文件
	 * @param file
	 * @return
	 */
	public static String readFile(File file) throws Exception {

		String name=file.getName();
		// The .txt check ignores case and surrounding spaces. Every other file goes to the Word
		// extractors.
		if(name.trim().toLowerCase().endsWith(".txt")) 
		{
			try{
			    BufferedReader br = new BufferedReader(new FileReader(file));
				String str;
				StringBuffer sb = new StringBuffer();
				// readLine drops line terminators, so lines are joined with no separator.
				// FileReader decodes with the platform default charset.
				while ((str = br.readLine()) != null) {
				sb.append(str);
				}
				br.close();
				return sb.toString();
			    } catch (Exception ex) {
				// A read error is printed, and control falls through to return null.
				ex.printStackTrace();
			    }	
		}else
		{
		try {
			FileInputStream in = new FileInputStream(file);
			try {
			// The binary Word format is tried first. If that throws, the file is reopened as an
			// OOXML package and read with the .docx extractor, and any error there propagates to
			// the caller.
			WordExtractor extractor = new WordExtractor(in);
			String str = extractor.getText();
			return str;
			} finally {
			in.close();
			}
			} catch (Exception e) {
		 	OPCPackage opcPackage = POIXMLDocument.openPackage(file.getAbsolutePath()); 
			try {
			POIXMLTextExtractor extractor = new XWPFWordExtractor(opcPackage);
			return extractor.getText();
			} finally {
			// revert closes the package without writing anything back to the file.
			opcPackage.revert();
			}
			}
		}
		// Reached only when the .txt branch fails.
		return null;
	}
}
