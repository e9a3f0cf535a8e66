/*
 * Base tree node with a name, a parent link, string attributes and children. The getters return
 * the live map and list.
 */
package script.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ScriptNode
{
   private String name;
   private ScriptNode parent;
   private Map<String, String> attributes = new HashMap();
   private List<ScriptNode> children = new ArrayList();

   public Map<String, String> getAttributes()
   {
      return this.attributes;
   }

   public List<ScriptNode> getChildren()
   {
      return this.children;
   }

   public String getName()
   {
      return this.name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public ScriptNode getParent()
   {
      return this.parent;
   }

   /**
    * Does not add this node to the parent's children; callers keep both links in step.
    */
   public void setParent(ScriptNode parent)
   {
      this.parent = parent;
   }
}
