/*
 * Holds two static tables filled once when the class is initialised. One is a set of twelve
 * keyword strings, and the other maps each of those same keywords to a command class name string.
 * Both use raw types, and their lookups are case-sensitive string matches.
 */
package script.command;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public abstract class CommandKeywords
{
   protected static final Set keywords = new HashSet();
   protected static final HashMap commandClasses;
   static
   {
      keywords.add( "Var" );
      keywords.add( "ExperimentVar" );
      keywords.add( "Command" );
      keywords.add( "CallMethod" );
      keywords.add( "ExperimentCallMethod" );
      keywords.add( "CallFunc" );
      keywords.add( "Method" );
      keywords.add( "Return" );
      keywords.add( "IF" );
      keywords.add( "ELSE" );
      keywords.add( "ELSEIF" );
      keywords.add( "ENDIF" );

      // This final field has no initialiser at its declaration, so it must be assigned in this
      // static block before the puts below.
      commandClasses = new HashMap();

      commandClasses.put( "Var", "VarCommand" );
      commandClasses.put( "ExperimentVar", "ExperimentVarCommand" );
      commandClasses.put( "Command", "ExpCommand" );
      commandClasses.put( "CallMethod", "CallMethodCommand" );
      commandClasses.put( "CallFunc", "CallFunCommand" );
      commandClasses.put( "ExperimentCallMethod", "ExperimentCallMethodCommnad" );
      commandClasses.put( "Method", "MethodCommand" );
      commandClasses.put( "Return", "ReturnCommand" );
      commandClasses.put( "IF", "IFCommand" );
      commandClasses.put( "ELSE", "ElseCommand" );
      commandClasses.put( "ELSEIF", "ElseIfCommand" );
      commandClasses.put( "ENDIF", "EndIfCommand" );
   }
}
