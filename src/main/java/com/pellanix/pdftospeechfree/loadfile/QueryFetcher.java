/*
 * Runs a web search for PDF files matching a query and returns the raw response body as one
 * string. The query is URL-encoded before the filetype term is appended, and the body is read line
 * by line with the line breaks dropped.
 */
package com.pellanix.pdftospeechfree.loadfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class QueryFetcher {
    public static String get(String Query) throws ClientProtocolException, IOException {
            String query = URLEncoder.encode(Query.toString(), "UTF-8");
 
        // The plus sign is appended after encoding, so it stays a literal separator between the
        // query and filetype:pdf.
        final HttpGet httpget = new HttpGet("http://www.google.com/search?q="+query+"+filetype:pdf");
        final DefaultHttpClient client = new DefaultHttpClient();
       
        String codetxt = "";
       
        HttpEntity entity;        
        synchronized (client) {
        		
                final HttpResponse response = client.execute(httpget);
                entity = response.getEntity();
        }
       
        // With no entity, the empty string is returned.
        if (entity != null) {
                final InputStream instream = entity.getContent();
                BufferedReader rd = new BufferedReader(new InputStreamReader(instream));
                 
                String c;
         		while ((c = rd.readLine()) != null) {
         			 codetxt += c;
        	 	}
        }
         		   return codetxt;
    }
}
