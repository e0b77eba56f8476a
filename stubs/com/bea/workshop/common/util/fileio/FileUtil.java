/* Stand-in for the vendor's common utility plug-in (not served by any registry): file copies. */
package com.bea.workshop.common.util.fileio;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileUtil
{
    private FileUtil()
    {
    }

    /**
     * Copies src to dest. A folder is copied recursively: its children land in dest (made if
     * missing), merging with what is there. A file overwrites dest, and dest's folder is made if
     * missing. A missing src is an IOException.
     */
    public static void copy( File src, File dest ) throws IOException
    {
        if( src.isDirectory() )
        {
            if( !dest.isDirectory() && !dest.mkdirs() )
            {
                throw new IOException( "Cannot create folder " + dest );
            }
            File[] children = src.listFiles();
            if( children == null )
            {
                throw new IOException( "Cannot list folder " + src );
            }
            for( File child : children )
            {
                copy( child, new File( dest, child.getName() ) );
            }
        }
        else if( src.isFile() )
        {
            File parent = dest.getAbsoluteFile().getParentFile();
            if( parent != null && !parent.isDirectory() && !parent.mkdirs() )
            {
                throw new IOException( "Cannot create folder " + parent );
            }
            Files.copy( src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.COPY_ATTRIBUTES );
        }
        else
        {
            throw new IOException( "No such file or folder: " + src );
        }
    }
}
