# Stand-in for the S engine's library pkgutils: the package
# utilities of the Eclipse plug-ins' package dialogs. Installing and downloading are R's own
# functions (utils), which answer as the dialogs read them.

# package.skeleton() as R's; without objects or code files named, a bare package (DESCRIPTION,
# NAMESPACE, R/, man/), as the Create New Project wizard (SplusProjectWizard) makes its package.
package.skeleton <- function(name = "anRpackage", list, ..., path = ".", force = FALSE)
{
    if (!missing(list) || ...length())
        return(utils::package.skeleton(name, list, ..., path = path, force = force))
    dir <- file.path(path, name)
    if (!force && file.exists(dir)) stop(gettextf("directory '%s' already exists", dir))
    for (d in c("R", "man")) dir.create(file.path(dir, d), recursive = TRUE, showWarnings = FALSE)
    writeLines(c(paste("Package:", name), "Type: Package",
                 "Title: What the package does (short line)", "Version: 1.0",
                 paste("Date:", Sys.Date()), "Author: Who wrote it",
                 "Maintainer: Who to complain to <yourfault@somewhere.net>",
                 "Description: More about what it does (maybe more than one line).",
                 "License: What license is it under?"), file.path(dir, "DESCRIPTION"))
    writeLines("exportPattern(\"^[[:alpha:]]+\")", file.path(dir, "NAMESPACE"))
    invisible(NULL)
}
