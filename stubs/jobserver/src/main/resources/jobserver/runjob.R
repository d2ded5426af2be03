# Part of the job-server stand-in (stubs/jobserver): runs one job's S code in R.
# Arguments: the job's working folder, the code file, the folder for what the job gives back
# (out.txt: printed output, err.txt: the error, warn.txt: warnings, value.xml: the last value).
a <- commandArgs(TRUE)
setwd(a[1])
od <- a[3]
esc <- function(s) gsub(">", "&gt;", gsub("<", "&lt;", gsub("&", "&amp;", s)))
err <- character(); warns <- character(); val <- NULL; has <- FALSE
con <- file(file.path(od, "out.txt"), "w")
sink(con); sink(con, type = "message")
exprs <- tryCatch(parse(a[2]), error = function(e) { err <<- conditionMessage(e); expression() })
for (e in exprs) {
  r <- withCallingHandlers(
    tryCatch(withVisible(eval(e, globalenv())),
             error = function(c) { err <<- conditionMessage(c); NULL }),
    warning = function(w) { warns <<- c(warns, conditionMessage(w)); invokeRestart("muffleWarning") })
  if (is.null(r)) break
  val <- r$value; has <- TRUE
  if (r$visible) print(r$value)
}
sink(type = "message"); sink(); close(con)
writeLines(err, file.path(od, "err.txt"))
writeLines(warns, file.path(od, "warn.txt"))
if (has && is.atomic(val) && !is.null(val)) {
  items <- paste0("<Item>", esc(as.character(val)), "</Item>", collapse = "")
  nms <- if (is.null(names(val))) "" else
    paste0("<Attr name=\"names\">", esc(paste(names(val), collapse = " ")), "</Attr>")
  writeLines(paste0("<Splus><Vector name=\"\" type=\"", typeof(val), "\">", nms, items,
                    "</Vector></Splus>"), file.path(od, "value.xml"))
}
