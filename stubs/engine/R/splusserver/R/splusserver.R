# Stand-in for the S engine's library "splusserver": the
# splusServer.* functions whose calls part 005 builds from its ui.properties (RemoteUtils,
# MonitorJobsDialog). Each hands its request to the job-server clients of part 006 through the
# engine's Java interface: .Call("sjava_call_value", class, method, strings) calls a static method
# with String arguments and gives back its String, String[] or Vector value as a character
# vector, a boolean as a logical. A server is "http://host:port"; remote files are WebDAV URLs
# (a job's results directory is one).
# A job is the 10 fields RemoteResults reads: code, created, createdBy, jobId, status, resultsDir,
# error, warnings, output, resultSpxml (the clients' rows without their 10 column names).

javaValue <- function(class, method, ...)
    .Call("sjava_call_value", class, method, as.character(c(...)), PACKAGE = "(embedding)")

webClient <- function(name) paste0("com/dorvilix/splus/web/", name)
davClient <- "com/dorvilix/splus/webDAV/WebDAVClient"

# Runs expression (S code, or its text) on the server as a job: waits for it, or with async = T
# only submits it. Gives the job; an error if the server made none.
splusServer.eval <- function(server, username, password, expression, async = F)
{
    code <- substitute(expression)
    if (!is.character(code))
        code <- paste(deparse(code, width.cutoff = 500L), collapse = "\n")
    job <- javaValue(webClient("ExpressionServiceClient"), "eval", server, username, password, code,
                     if (async) "true" else "false")[-(1:10)]
    if (job[4L] == "")
        stop(job[7L], call. = FALSE)
    job
}

# The job jobId (its error field tells why when the server has none).
splusServer.getJob <- function(server, username, password, jobId)
    javaValue(webClient("ExpressionServiceClient"), "getJobByJobId", server, username, password, jobId)[-(1:10)]

# The user's jobs: their number, then each job's 10 fields.
splusServer.getJobs <- function(server, username, password)
{
    jobs <- javaValue(webClient("AdministrationServiceClient"), "getJobsByUser", server, username, password)[-(1:10)]
    c(as.character(length(jobs) %/% 10L), jobs)
}

# Copies the local file localLoc to the remote file remoteDest: T if it was stored.
splusServer.uploadFile <- function(server, username, password, remoteDest, localLoc)
    javaValue(davClient, "uploadFile", server, username, password, remoteDest, localLoc)

# Copies the remote file remoteLoc to the local file localDest: T if it was fetched.
splusServer.downloadFile <- function(server, username, password, remoteLoc, localDest)
    javaValue(davClient, "downloadFile", server, username, password, remoteLoc, localDest)

# The names in the remote folder remoteLoc.
splusServer.getFolderContents <- function(server, username, password, remoteLoc)
{
    files <- javaValue(davClient, "getFolderContents", server, username, password, remoteLoc)
    if (is.null(files))
        stop("cannot list ", remoteLoc, call. = FALSE)
    files
}

# The S value of a job's resultSpxml (<Splus><Vector type=...><Attr name="names">..</Attr>
# <Item>..</Item>...</Vector>...</Splus>): one vector, or a list of them.
splusServer.parseXml <- function(xml)
{
    text <- function(s) gsub("&amp;", "&", gsub("&quot;", "\"", gsub("&gt;", ">", gsub("&lt;", "<", s))))
    vectors <- regmatches(xml, gregexpr("<Vector[^>]*/>|<Vector[^>]*>.*?</Vector>", xml, perl = TRUE))[[1L]]
    values <- lapply(vectors, function(v) {
        type <- sub("^<Vector[^>]*type=\"([^\"]*)\".*$", "\\1", v, perl = TRUE)
        items <- regmatches(v, gregexpr("<Item/>|<Item>.*?</Item>", v, perl = TRUE))[[1L]]
        x <- text(gsub("</?Item/?>", "", items))
        if (type %in% c("logical", "integer", "double", "complex"))
            x <- as.vector(x, type)
        nm <- regmatches(v, regexec("<Attr name=\"names\">(.*?)</Attr>", v, perl = TRUE))[[1L]]
        if (length(nm))
            names(x) <- strsplit(text(nm[2L]), " ", fixed = TRUE)[[1L]]
        x
    })
    if (length(values) == 1L) values[[1L]] else values
}
