package com.ixsalor.xmlmap;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* @Description: xml数据类型
*/
public final class XmlMap extends HashMap implements Map
{
	/**
	 * 对xml解析的结果，按层次节点获取，出错时返回null
	 * @param path 路径
	 * @return 节点的值
	 */
	@SuppressWarnings("unchecked")
	public final Object getNode(String path)
    {
		// Every segment but the last must resolve to a Map; any cast failure or missing node is
		// swallowed here and yields null.
		try
		{
			if(TextUtils.isEmpty(path))
				return null;
			
			// Segments are split on '/', so "xml/obd/result" gives three keys; a single segment is
			// a plain top-level lookup.
			String[] n=path.split("/");
			int l=n.length;
			
			if(l==1)
				return this.get(n[0]);
			
			Map map=null;
			String k=null;
			for(int i=0;i<l;i++)
			{
				k=n[i];
				
				if(TextUtils.isEmpty(k))
					continue;
				
				if(i==0)
					map=(Map)this.get(k);//小心，可能出现类型转换异常
				else if (i < l - 1)
					map = (Map) map.get(k);
				else
					return map.get(k);
			}
		}
		catch (Exception e) 
		{
		}
		
		return null;
    }
	
	/**
	 * xml结果中，同名节点存储方式<h1>在xml的最后一层</h1><br>
	 *          	#下标会从1开始，0默认取name
	 * <code>XmlMap xm=new XmlMap();<br>
	 * String xmlstr="<xml><obd><result><items><root><code><s>110</s></code><desc></desc><v5><es>1007</es><ps>SUCC</ps><v>222222</v></v5></root>"
	 + "<root><code><s>110</s></code><desc></desc><v5><es>1007</es><ps>SUCC</ps><v>1111</v></v5></root></items></result>"
	 + "</obd></xml>";<br>
	 * byte[] data=xmlstr.getBytes("UTF-8");<br>
	 * xm=ParserFactory.getParser().parse(data);<br>
	 * List sl=xm.getNodeList("xml/obd/result/items", "root");</code>
	 * 
	 * 如果想要取 items 节点的值，请输入 
	 * xm.getNodeList("xml/obd/result", "items");即可
	 * 
	 * 
	 * @param path 路径
	 * @param nodeName 节点名
	 * @return 返回同名节点列表List，路径节点类型不符时返回null
	 */
	public final List getNodeList(String path,String nodeName)
	{
		List list=new ArrayList();
		Map m;
		Object r;
		try
		{
			// getNode never throws, so only this cast can fail: a non-Map node makes the method
			// return null.
			m=(Map)this.getNode(path);//小心，可能出现类型转换异常
		}
		catch (ClassCastException e) 
		{
			return null;
		}
		
		// A missing or empty parent gives an empty list, not null.
		if(m==null||m.size()<=0)
			return list;
		
		int s=m.size();
		r=m.get(nodeName);
		
		if(r!=null)
		{
			//普通情况
			list.add(r);
		}
		
		// Same-named siblings are stored as root, root1, root2 and so on; the parent's size bounds
		// the search, e.g. a parent with 3 entries checks root1 and root2 after root.
		for(int i=1;i<s;i++)
		{
			r=m.get(nodeName + i);
			if(r!=null)
				list.add(r);
		}
		
		return list;
	}
}
