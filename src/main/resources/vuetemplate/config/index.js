module.exports = {
  dev: { port: 8081 }
}
